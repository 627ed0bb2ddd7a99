/*
 * Methods the avatar model calls to report upload progress, a parsed success reply, or failure.
 */
package co.calribex.webapp.module.avatar.presenter;

import co.calribex.webapp.entity.json.AvatarSuccessJson;

public interface AvatarPresenterCallback {
    //更新进度
    void showProgress(int progress);

    //提交数据成功
    void showSuccess(AvatarSuccessJson json);

    //提交数据失败
    void showError();

}
