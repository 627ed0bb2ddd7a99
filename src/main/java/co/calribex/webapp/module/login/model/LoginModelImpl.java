/*
 * Performs two login requests, a third-party token exchange and a phone-or-email login with
 * password. Each parses the server reply with Gson into a User and forwards it to
 * LoginPresenterCallback. The paths fail differently: third-party failures call showError,
 * account-login failures only call hideLoading, and account refusals arrive as onLoginFailure with
 * the status text.
 */
package co.calribex.webapp.module.login.model;

import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.entity.User;
import co.calribex.webapp.entity.json.UserByPhoneObjJson;
import co.calribex.webapp.entity.json.UserLoginJson;
import co.calribex.webapp.module.login.presenter.LoginPresenterCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Sends login requests and reports parsed users or server refusals through LoginPresenterCallback.
 */
public class LoginModelImpl extends BaseModel implements LoginModel {

    /**
     * Set once in the constructor; every callback below goes to it.
     */
    private LoginPresenterCallback presenter;

    public LoginModelImpl(LoginPresenterCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loginByThirdParty(final String sType, String userId, String access_token) {
        Map<String, String> paramMap = new HashMap<>();
        // All three values are put without null checks.
        paramMap.put("type", sType);
        paramMap.put("userid", userId);
        paramMap.put("access_token", access_token);
        sendRequest("api_create_other_system_user", false, paramMap, new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                parseThirdPartyLogin((String) response, id);
            }

            public void parseThirdPartyLogin(String response, int id) {
                try {
                    UserLoginJson loginJson = GsonUtils.fromJson(response, UserLoginJson.class);
                    User user = loginJson.parameter;
                    // The raw response text is passed along with the User; if parameter is null,
                    // that null user is still reported as success.
                    presenter.onThirdPartySuccess(user, response);
                } catch (Exception e) {
                    AppLogger.logError("login by plt is error");
                    presenter.showError();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                presenter.showError();
            }
        });
    }

    @Override
    public void loginByAccount(String phone_or_email, String password, int loginType) {
        Map<String, String> paramMap = new HashMap<>();
        // loginType 0 sends the credential as sPhone and 1 as sEmail; any other value matches no
        // case and sends no credentials, only loginType.
        switch (loginType) {
            case 0:
                paramMap.put("sPhone", phone_or_email);
                paramMap.put("sPassword", password);
                break;
            case 1:
                paramMap.put("sEmail", phone_or_email);
                paramMap.put("sPassword", password);
                break;
        }
        // Every account login also carries loginType app, whatever the int argument was.
        paramMap.put("loginType", "app");
        sendSimpleRequest("api_login", paramMap, new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                parseAccountLogin((String) response, id);
            }

            public void parseAccountLogin(String response, int id) {
                try {
                    // The reply is parsed first only to read status_id; not-match and stopped go
                    // to onLoginFailure as the reason text, and any other status, null included,
                    // goes on to the success path.
                    UserByPhoneObjJson userByPhoneObjJson = GsonUtils.fromJson(response, UserByPhoneObjJson.class);
                    if ("not-match".equals(userByPhoneObjJson.status_id)) {
                        presenter.onLoginFailure(userByPhoneObjJson.status_id);
                    } else {
                        if ("stopped".equals(userByPhoneObjJson.status_id)) {
                            presenter.onLoginFailure(userByPhoneObjJson.status_id);
                        } else {
                            // The same text is parsed a second time as UserLoginJson to pull out
                            // the User.
                            UserLoginJson loginJson = GsonUtils.fromJson(response, UserLoginJson.class);
                            User user = loginJson.parameter;
                            presenter.onLoginSuccess(user, response);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is logged and, like a network failure, dismisses the loading
                    // dialog.
                    AppLogger.logError("login by phone or email is error");
                    presenter.hideLoading();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure only dismisses the loading dialog; the screen gets no error or
                // failure call.
                presenter.hideLoading();
            }
        });
    }
}
