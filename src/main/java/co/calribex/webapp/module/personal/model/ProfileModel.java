/*
 * Profile network operations: update one field, send a code, check it.
 */
package co.calribex.webapp.module.personal.model;

public interface ProfileModel {

    void updateProfile(String type, String value);

    void sendIdentifyCode(String phone);

    void validateIdentifyCode(String phone, String code);
}
