package co.calribex.webapp.module.avatar.model;

import co.calribex.webapp.CalriBexApplication;
import co.calribex.webapp.common.callback.TaskCallback;
import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.common.utils.HttpPostTask;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.entity.json.AvatarJson;
import co.calribex.webapp.entity.json.AvatarSuccessJson;
import co.calribex.webapp.module.avatar.presenter.AvatarPresenterCallback;
import co.calribex.webapp.prefs.UserPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Posts the stored member id, token and picture string as form fields, and reports progress and
 * outcome to the AvatarPresenterCallback.
 */
public class AvatarModelImpl extends BaseModel implements AvatarModel{

    private AvatarPresenterCallback presenter;
    private HttpPostTask uploadTask;

    public AvatarModelImpl(AvatarPresenterCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    public void uploadAvatar(String avatarBase64) {
        StringBuilder param = new StringBuilder();
        try {
            // Each value is URL-encoded as UTF-8. Every Java platform supports UTF-8, so the catch
            // is not reached in practice.
            param.append("iMID=").append(URLEncoder.encode(UserPrefs.getInstance().getString("iMID"), "UTF-8"))
                    .append("&sToken=").append(URLEncoder.encode(UserPrefs.getInstance().getString("sToken"), "UTF-8"))
                    .append("&sProfilePicture=").append(URLEncoder.encode(avatarBase64,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This call's task, so that its callbacks clear uploadTask only while it still holds it.
        final HttpPostTask[] thisTask = new HttpPostTask[1];
        uploadTask = thisTask[0] = new HttpPostTask(CalriBexApplication.getInstance().getServerUrl() + "/cl_api/api_upload_member_profile_picture", param.toString(), new TaskCallback() {
            @Override
            public void onProgress(int progress) {
                presenter.showProgress(progress);
            }

            @Override
            public void onResult(String result) {
                // The response is parsed twice: first only for its status, then as
                // AvatarSuccessJson when the status is "success". Any other status reports an
                // error, and so does a response that can't be read.
                try {
                    AvatarJson avatarJson = GsonUtils.fromJson(result, AvatarJson.class);
                    if("success".equals(avatarJson.status)){
                        AvatarSuccessJson successJson = GsonUtils.fromJson(result, AvatarSuccessJson.class);
                        presenter.showSuccess(successJson);
                    }else {
                        presenter.showError();
                    }
                } catch (Exception e) {
                    AppLogger.logError("upload avatar is error");
                    presenter.showError();
                }
                // Clearing the reference on completion makes cancelUpload do nothing once the
                // request has finished.
                if (uploadTask == thisTask[0])
                    uploadTask = null;
            }

            @Override
            public void onFailure() {
                if (uploadTask == thisTask[0])
                    uploadTask = null;
                presenter.showError();
            }
        });
        // Each call creates a new task and overwrites uploadTask, so cancelUpload only reaches the
        // most recent upload.
        uploadTask.execute();
    }

    @Override
    public void cancelUpload() {
        if (uploadTask != null)
            uploadTask.cancel(true);
    }
}
