/*
 * Results from ActivityModelImpl to its presenter, with one success method and one error method
 * per operation.
 */
package co.calribex.webapp.module.activity.presenter;

import co.calribex.webapp.entity.Activitys;

public interface ActivityCallback {

    //activity详情
    void showActivity(Activitys activitys);
    /**
     * Called on transport errors and on replies that cannot be parsed.
     */
    void showLoadError();

    //活动详情刷新
    void showRefreshedActivity(Activitys activitys);
    void showRefreshError();

    //收藏
    void showAddCollectionSuccess(String status);
    void showAddCollectionError();//添加收藏失败

    //取消
    void showRemoveCollectionSuccess(String status);
    void showRemoveCollectionError();
}
