/*
 * Extends JsonBaseModel with a single User, the same shape as UserByPhoneJson.
 */
package co.calribex.webapp.entity.json;

import co.calribex.webapp.entity.User;

public class UserLoginJson extends JsonBaseModel {
    public User parameter;
}
