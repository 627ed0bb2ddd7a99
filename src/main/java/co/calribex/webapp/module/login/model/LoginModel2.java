package co.calribex.webapp.module.login.model;

public interface LoginModel2 {

    void loginByThirdParty(String sType, String thirdInfo, String access_token);

    /**
     * loginType 0 sends the account as a phone number, 1 as an email.
     */
    void loginByAccount(String phone, String password, int loginType);
}
