/*
 * Extends JsonBaseModel with a parameter carrying a single string.
 */
package co.calribex.webapp.entity.json;

public class AboutJson extends JsonBaseModel {
    /**
     * 文章实体
     */
    public String parameter;
}
