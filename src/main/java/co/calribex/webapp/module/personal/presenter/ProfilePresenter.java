/*
 * Relays profile requests from the view to ProfileModelImpl and turns the model's callbacks into
 * view calls. The presenter creates the model with itself as the callback, so every model result
 * comes back here, and each callback checks for a view first. Only code validation shows a loading
 * state, and both of its outcomes hide it again.
 */
package co.calribex.webapp.module.personal.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.entity.UpdateUserJson;
import co.calribex.webapp.module.personal.model.ProfileModel;
import co.calribex.webapp.module.personal.model.ProfileModelImpl;
import co.calribex.webapp.module.personal.contract.PersonalContract;

/**
 * The inherited view field holds the attached view. It is null-checked everywhere because
 * network callbacks can arrive after the view is gone.
 */
public class ProfilePresenter extends PresenterHolder<PersonalContract.PersonalView> implements
        ProfileCallback {

    private ProfileModel model;

    public ProfilePresenter() {
        // Passing this makes the presenter the model's only callback target.
        model = new ProfileModelImpl(this);
    }

    public void updateProfile(String type, String value) {
        model.updateProfile(type, value);
    }

    public void  sendIdentifyCode( String phone){
        model.sendIdentifyCode(phone);
    }

    public void validateIdentifyCode( String phone, String code){
        // With no view attached the request is not sent at all, so loading is never shown without
        // a view left to hide it.
        if (view != null) {
            view.showLoading();
            model.validateIdentifyCode( phone,  code);
        }
    }

    @Override
    public void onProfileUpdated(UpdateUserJson json) {
        if(view!=null)
            view.showUpdateSuccess(json);
    }

    @Override
    public void onUpdateError() {
        if(view!=null)
            view.showUpdateError();
    }

    @Override
    public void onCodeSent() {
        if(view!=null)
            view.showCodeSent();
    }

    @Override
    public void onSendCodeError() {
        if(view!=null)
            view.showSendCodeError();
    }

    @Override
    public void onCodeValidated(String status) {
        if(view!=null){
            // Loading is hidden before the result so the view can react to the result on a cleared
            // screen.
            view.hideLoading();
            view.showValidateResult(status);
        }
    }

    @Override
    public void onValidateCodeError() {
        if(view!=null){
            view.hideLoading();
            view.showValidateCodeError();
        }
    }
}
