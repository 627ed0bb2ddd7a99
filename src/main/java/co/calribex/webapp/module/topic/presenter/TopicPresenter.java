package co.calribex.webapp.module.topic.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.entity.ThemeContent;
import co.calribex.webapp.module.topic.contract.TopicContract;
import co.calribex.webapp.module.topic.model.TopicModel;
import co.calribex.webapp.module.topic.model.TopicModelImpl;

import java.util.List;

/**
 * Passes view requests to the model and model results back to the view held in view. Every
 * view call is skipped when no view is attached.
 */
public class TopicPresenter extends PresenterHolder<TopicContract.TopicView> implements TopicListCallback {

    /**
     * The model gets this presenter as its callback, so results come back through the
     * TopicListCallback methods.
     */
    private TopicModel model = new TopicModelImpl(this);

    public void loadTopics(String topicId, String pageIndex, String pageSize) {
        if (null != view) {
            view.showLoading();
            model.loadTheme(topicId, pageIndex, pageSize);
        }
    }

    @Override
    public void onLoadSuccess(List<ThemeContent> list) {
        if (null != view) {
            view.hideLoading();
            view.showTheme(list);
        }
    }

    @Override
    public void onLoadError() {
        if (null != view) {
            view.hideLoading();
            view.showLoadError();
        }
    }

    /**
     * In TopicActivitty, showLoadMoreFooter reveals the loading footer. It runs before the
     * next-page request starts.
     */
    public void loadMoreTopics(String topicId, String pageIndex, String pageSize) {
        if (null != view) {
            view.showLoadMoreFooter();
            model.loadMoreTheme(topicId, pageIndex, pageSize);
        }
    }

    /**
     * In TopicActivitty, hideLoadMoreFooter hides that footer again before the new items are
     * appended.
     */
    @Override
    public void onLoadMoreSuccess(List<ThemeContent> list) {
        if (null != view) {
            view.hideLoadMoreFooter();
            view.showMoreTheme(list);
        }
    }

    /**
     * In TopicActivitty, showLoadMoreError clears the loading-more flag, hides the footer and
     * toasts the error.
     */
    @Override
    public void onLoadMoreError() {
        if (null != view) {
            view.showLoadMoreError();
        }
    }

    /**
     * A refresh shows no loading dialog; its results arrive through onRefreshSuccess or
     * onRefreshError.
     */
    public void refreshTopics(String topicId, String pageIndex, String pageSize) {
        model.refreshTheme(topicId, pageIndex, pageSize);
    }

    @Override
    public void onRefreshSuccess(List<ThemeContent> list) {
        if (null != view) {
            view.showRefreshedTheme(list);
        }
    }

    /**
     * In TopicActivitty, showRefreshError toasts the refresh error.
     */
    @Override
    public void onRefreshError() {
        if (null != view) {
            view.showRefreshError();
        }
    }
}
