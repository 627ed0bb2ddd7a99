/*
 * Results the registration model reports: one outcome and one failure per request.
 */
package co.calribex.webapp.module.regist.presenter;

public interface RegistPresenterCallback {

    void onCodeRequested();

    void onCodeRequestFailed();

    void onVerifyResult(String status);

    void onVerifyFailed();

    void onRegisterResult(String status, String statusId);

    void onRegisterFailed();
}
