/*
 * Extends JsonBaseModel with an untyped Object parameter, left for callers to cast.
 */
package co.calribex.webapp.entity.json;

public class CollectionJson extends JsonBaseModel{
    public Object parameter;
}
