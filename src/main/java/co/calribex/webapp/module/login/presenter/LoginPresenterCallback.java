/*
 * Receives login model outcomes: success with user and raw reply, refusal reason, general error,
 * or dialog dismissal.
 */
package co.calribex.webapp.module.login.presenter;

import co.calribex.webapp.entity.User;

public interface LoginPresenterCallback {
    void onThirdPartySuccess(User user, String response);

    void onLoginFailure(String status_id);

    void showError();

    void onLoginSuccess(User user, String response);

    void hideLoading();
}
