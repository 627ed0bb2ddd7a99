package co.calribex.webapp.module.weektopic.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.entity.ThemeContent;
import co.calribex.webapp.module.weektopic.model.WeekTopicModel;
import co.calribex.webapp.module.weektopic.model.WeekTopicModelImpl;
import co.calribex.webapp.module.weektopic.contract.WeekTopicContract;

import java.util.List;

/**
 * Passes weekly topic requests to the model and results to the view held in presenter. View calls
 * are skipped when no view is attached.
 */
public class WeekTopicPresenter extends PresenterHolder<WeekTopicContract.WeekTopicView> implements WeekTopicCallback {

    private WeekTopicModel model = new WeekTopicModelImpl(this);

    public void loadWeekTopics() {
        if (null != presenter) {
            presenter.showLoading();
            model.loadWeekTopics();
        }
    }

    /**
     * A refresh shows no loading dialog, so its callbacks never call hideLoading.
     */
    public void refreshWeekTopics() {
        model.refreshWeekTopics();
    }

    @Override
    public void onLoadSuccess(List<ThemeContent> topics) {
        if (null != presenter) {
            presenter.hideLoading();
            presenter.showTopics(topics);
        }
    }

    /**
     * The loading dialog is hidden on both outcomes of the first load.
     */
    @Override
    public void onLoadError() {
        if (null != presenter) {
            presenter.hideLoading();
            presenter.showLoadError();
        }
    }

    @Override
    public void onRefreshSuccess(List<ThemeContent> topics) {
        if (null != presenter) {
            presenter.showRefreshedTopics(topics);
        }
    }

    @Override
    public void onRefreshError() {
        if (null != presenter) {
            presenter.showRefreshError();
        }
    }
}
