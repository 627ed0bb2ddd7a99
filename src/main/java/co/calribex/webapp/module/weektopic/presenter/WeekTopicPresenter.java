/*
 * The model is created with this presenter as its callback, so each request started here comes
 * back through the on methods below. A first load shows the loading indicator, and either outcome
 * of that load hides it. A refresh shows no indicator and goes straight to the view's refresh
 * methods.
 */
package co.calribex.webapp.module.weektopic.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.entity.ThemeContent;
import co.calribex.webapp.module.weektopic.model.WeekTopicModel;
import co.calribex.webapp.module.weektopic.model.WeekTopicModelImpl;
import co.calribex.webapp.module.weektopic.contract.WeekTopicContract;

import java.util.List;

/**
 * Passes weekly topic requests to the model and results to the view held in view. View calls
 * are skipped when no view is attached.
 */
public class WeekTopicPresenter extends PresenterHolder<WeekTopicContract.WeekTopicView> implements WeekTopicCallback {

    private WeekTopicModel model = new WeekTopicModelImpl(this);

    public void loadWeekTopics() {
        if (null != view) {
            view.showLoading();
            model.loadWeekTopics();
        }
    }

    /**
     * Unlike loadWeekTopics, this starts the request even with no view attached; the result is
     * then dropped by the null checks.
     */
    public void refreshWeekTopics() {
        model.refreshWeekTopics();
    }

    @Override
    public void onLoadSuccess(List<ThemeContent> topics) {
        if (null != view) {
            view.hideLoading();
            view.showTopics(topics);
        }
    }

    @Override
    public void onLoadError() {
        if (null != view) {
            view.hideLoading();
            view.showLoadError();
        }
    }

    @Override
    public void onRefreshSuccess(List<ThemeContent> topics) {
        if (null != view) {
            view.showRefreshedTopics(topics);
        }
    }

    @Override
    public void onRefreshError() {
        if (null != view) {
            view.showRefreshError();
        }
    }
}
