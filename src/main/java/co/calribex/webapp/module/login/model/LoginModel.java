/*
 * Declares two ways to log in: through a third party, or by account and password.
 */
package co.calribex.webapp.module.login.model;

public interface LoginModel {

    void loginByThirdParty(String sType, String userId, String access_token);

    void loginByAccount(String account, String password, int loginType);
}
