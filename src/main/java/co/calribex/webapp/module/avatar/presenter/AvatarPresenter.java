/*
 * Bridges the avatar view and an AvatarModelImpl that receives this presenter as its callback.
 * uploadAvatar shows loading and starts the upload, and the model answers through showProgress,
 * showSuccess or showError, which forward to the view and end loading on success or failure. Each
 * view call is null-checked, so answers that arrive with no view attached are dropped.
 */
package co.calribex.webapp.module.avatar.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.entity.json.AvatarSuccessJson;
import co.calribex.webapp.module.avatar.contract.AvatarContract;
import co.calribex.webapp.module.avatar.model.AvatarModel;
import co.calribex.webapp.module.avatar.model.AvatarModelImpl;

public class AvatarPresenter extends PresenterHolder<AvatarContract.AvatarView> implements AvatarPresenterCallback {
    private AvatarModel model = new AvatarModelImpl(this);

    //取消请求
    public void cancel(){
        model.cancelUpload();
    }

    //上传头像
    public void uploadAvatar(String avatarBase64){
        if (view!=null){
            view.showLoading();
            model.uploadAvatar(avatarBase64);
        }
    }

    @Override
    public void showProgress(int progress) {
        if (view!=null){
            view.onUploadProgress(progress);
        }
    }

    @Override
    public void showSuccess(AvatarSuccessJson json) {
        if (view!=null){
            view.hideLoading();
            view.onUploadSuccess(json);
        }
    }

    @Override
    public void showError() {
        if (view!=null){
            view.hideLoading();
            view.onUploadFailed();
        }
    }
}
