/*
 * Extends JsonBaseModel with a plain string parameter and nothing more.
 */
package co.calribex.webapp.entity.json;

public class ClauseJson extends JsonBaseModel{
    public String parameter;
}
