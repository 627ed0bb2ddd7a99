/*
 * Extends JsonBaseModel with an untyped Object parameter that callers must cast.
 */
package co.calribex.webapp.entity.json;

public class AvatarJson extends JsonBaseModel {
    /**
     * 所需要的其他参数
     */
    public Object parameter;
}
