/*
 * Registration requests: send a code, check it, then register.
 */
package co.calribex.webapp.module.regist.model;

public interface RegistModel {

    void requestCode(String phone);

    void verifyCode(String phone, String code);

    void register(String phone, String password);
}
