package co.calribex.webapp.module.personal.presenter;

import co.calribex.webapp.entity.UpdateUserJson;

public interface ProfileCallback {

    void onProfileUpdated(UpdateUserJson json);

    /**
     * status is the status field of the validation response.
     */
    void onCodeValidated(String status);

    void onCodeSent();

    void onSendCodeError();

    void onValidateCodeError();

    void onUpdateError();
}
