/*
 * Drives registration for RegistView with a RegistModelImpl that calls back into this presenter.
 * requestCode asks for a code, verifyCode and register show loading before sending, and each model
 * callback forwards its result to the view. Callbacks tied to verify and register hide loading
 * first; the code-request ones do not, since requestCode never showed it. View calls are skipped
 * when no view is attached.
 */
package co.calribex.webapp.module.regist.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.module.regist.contract.RegistContract;
import co.calribex.webapp.module.regist.model.RegistModel;
import co.calribex.webapp.module.regist.model.RegistModelImpl;

public class RegistPresenter extends PresenterHolder<RegistContract.RegistView> implements RegistPresenterCallback {

    private RegistModel model = new RegistModelImpl(this);

    //获取验证码
    public void requestCode(String phone){
        // There is no view check here: the code is requested even when no view is attached, and
        // its answer is then dropped.
        model.requestCode(phone);
    }

    //验证码验证
    public void verifyCode(String phone, String code){
        if (view!=null){
            view.showLoading();
            model.verifyCode(phone, code);
        }
    }

    //注册请求
    public void register(String phone, String password){
        if (view!=null){
            view.showLoading();
            model.register(phone, password);
        }
    }

    @Override
    public void onCodeRequested() {
        if (view!=null){
            view.showCodeSent();
        }
    }

    @Override
    public void onCodeRequestFailed() {
        if (view!=null){
            view.showCodeError();
        }
    }

    @Override
    public void onVerifyResult(String status) {
        if (view!=null){
            view.hideLoading();
            view.showVerifyResult(status);
        }
    }

    @Override
    public void onVerifyFailed() {
        if (view!=null){
            view.hideLoading();
            view.showVerifyError();
        }
    }

    @Override
    public void onRegisterResult(String status, String statusId) {
        if (view!=null){
            view.hideLoading();
            view.showRegisterResult(status, statusId);
        }
    }

    @Override
    public void onRegisterFailed() {
        if (view!=null){
            view.hideLoading();
            view.showRegisterError();
        }
    }
}
