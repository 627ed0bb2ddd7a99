package co.calribex.webapp.module.collection.presenter;

import co.calribex.webapp.entity.Activitys;
import co.calribex.webapp.entity.Category;

import java.util.List;

/**
 * Callbacks from the model to the presenter. Load, load-more and refresh each have their own
 * success and error pair, so the view can tell which indicator to clear.
 */
public interface CollectionCallback {
    /**
     * 回调加载课程收藏列表结果
     * @param collections List<Category>
     */
    void onCollectionsLoaded(List<Category> collections);

    /**
     * 回调加载活动收藏列表结果
     * @param activitys List<Activitys>
     */
    void onActivitysLoaded(List<Activitys> activitys);

    /**
     * 加载收藏列表错误
     */
    void onLoadCollectionsError();

    /**
     * 更多数据
     * @param collections List<Category>
     */
    void onMoreCollectionsLoaded(List<Category> collections);

    /**
     * 更多错误
     */
    void onLoadMoreCollectionsError();

    /**
     * 刷新数据
     * @param collections List<Category>
     */
    void onCollectionsRefreshed(List<Category> collections);

    /**
     * 刷新数据
     * @param activitys List<Activitys>
     */
    void onActivitysRefreshed(List<Activitys> activitys);
    /**
     * 刷新错误
     */
    void onRefreshCollectionsError();
}
