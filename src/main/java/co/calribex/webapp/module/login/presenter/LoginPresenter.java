/*
 * Starts logins for the login screen and shows the loading dialog while the model works. On
 * success it stores the user's fields in UserPrefs before telling the screen; refusals and errors
 * only hide the dialog and pass the outcome on. Each method does nothing when no view is attached,
 * including skipping the model call.
 */
package co.calribex.webapp.module.login.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.entity.User;
import co.calribex.webapp.module.login.contract.LoginContract;
import co.calribex.webapp.module.login.model.LoginModel;
import co.calribex.webapp.module.login.model.LoginModelImpl;
import co.calribex.webapp.prefs.UserPrefs;

public class LoginPresenter extends PresenterHolder<LoginContract.LoginView> implements LoginPresenterCallback {

    /**
     * Constructed with this presenter as its callback, so every reply returns to the overrides
     * below.
     */
    private LoginModel model = new LoginModelImpl(this);

    public LoginPresenter() {

    }

    public void loginByThirdParty(String sType, String userId, String access_token) {
        if (view != null) {
            view.showLoading();
            model.loginByThirdParty(sType, userId, access_token);
        }
    }

    @Override
    public void onThirdPartySuccess(User user, String response) {
        if (view != null) {
            view.hideLoading();
            // Saved before the view is told, as for account login, so subscribers of the view's
            // login event read this user.
            saveUserInfo(user, "thirdParty");
            // If user is null, saveUserInfo stores nothing, yet the screen still gets this success
            // call.
            view.showThirdPartySuccess(user);
        }
    }

    @Override
    public void showError() {
        if (view != null) {
            view.hideLoading();
            view.showLoginError();
        }
    }

    public void loginByAccount(String phone_or_email, String password, int loginType) {
        if (view != null) {
            view.showLoading();
            model.loginByAccount(phone_or_email, password, loginType);
        }
    }

    @Override
    public void onLoginSuccess(User user, String response) {
        if (view != null) {
            view.hideLoading();
            // Records app as the login type, so stored state tells account logins apart from
            // thirdParty ones.
            saveUserInfo(user, "app");
            view.showLoginSuccess(user);
        }
    }

    @Override
    public void onLoginFailure(String reason) {
        if (view != null) {
            view.hideLoading();
            view.showLoginFailure(reason);
        }
    }

    @Override
    public void hideLoading() {
        if (view != null) {
            // Reached for account-login parse and network failures, leaving the screen with no
            // message.
            view.hideLoading();
        }
    }

    /**
     * 保存登录信息
     */
    private void saveUserInfo(User user, String loginType) {
        // A null user skips every write, including the login flag.
        if (CheckUtils.isNotNull(user)) {
            UserPrefs.getInstance().putString("loginType", loginType);
            UserPrefs.getInstance().putString("iMID", user.iMID);
            UserPrefs.getInstance().putString("sToken", user.sToken);
            UserPrefs.getInstance().putString("iType", user.iType);
            UserPrefs.getInstance().putString("sFirstName", user.sFirstName);
            // Stored keys differ from field names here: the profile picture is kept under image,
            // and sEmail under email.
            UserPrefs.getInstance().putString("image", user.sProfilePicture);
            UserPrefs.getInstance().putString("sSex", user.sSex);
            UserPrefs.getInstance().putString("sPhone", user.sPhone);
            UserPrefs.getInstance().putString("email", user.sEmail);
            // The flag is written after the user fields, so it is set only once they are stored.
            saveLoginState(true);
        }
    }

    /**
     * 记录登录状态
     */
    public void saveLoginState(boolean isLogin) {
        UserPrefs.getInstance().putBoolean("user_is_login", isLogin);
    }
}
