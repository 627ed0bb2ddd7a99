/*
 * Extends JsonBaseModel with a typed User parameter; UserByPhoneObjJson holds the untyped form.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.User;

public class UserByPhoneJson extends JsonBaseModel {
    public User parameter;
}
