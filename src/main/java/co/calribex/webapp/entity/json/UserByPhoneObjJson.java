/*
 * Extends JsonBaseModel with an Object parameter, the loose counterpart of UserByPhoneJson.
 */
package co.calribex.webapp.entity.json;

public class UserByPhoneObjJson extends JsonBaseModel {
    public Object parameter;
}
