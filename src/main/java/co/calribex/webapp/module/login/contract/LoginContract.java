/*
 * Declares what the login presenter tells its screen: a user after either login kind, a general
 * error, or a refusal reason.
 */
package co.calribex.webapp.module.login.contract;

import co.calribex.webapp.base.BaseView;
import co.calribex.webapp.entity.User;

public class LoginContract {
    public interface LoginView extends BaseView {
        void showThirdPartySuccess(User user);

        void showLoginError();

        void showLoginSuccess(User user);

        void showLoginFailure(String reason);
    }
}
