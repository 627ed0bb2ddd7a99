package co.calribex.webapp.module.choice.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.entity.Choice;
import co.calribex.webapp.module.choice.contract.ChoiceContract;
import co.calribex.webapp.module.choice.model.ChoiceModel;
import co.calribex.webapp.module.choice.model.ChoiceModelImpl;

import java.util.List;

/**
 * The model gets this presenter as its callback, so every result comes back through the
 * ChoiceCallback methods below.
 */
public class ChoicePresenter extends PresenterHolder<ChoiceContract.ChoiceView> implements ChoiceCallback {

    private ChoiceModel model = new ChoiceModelImpl(this);

    public void loadChoices(boolean isLoggedIn, String startPage, String pageSize) {
        // With no view attached, the request is skipped entirely, not just its display.
        if (null != presenter) {
            presenter.showLoading();
            model.loadChoices(isLoggedIn, startPage, pageSize);
        }
    }

    /**
     * Unlike the other loads, refresh shows no loading dialog and does not check for an attached
     * view.
     */
    public void refreshChoices(boolean isLoggedIn, String startPage, String pageSize) {
        model.refreshChoices(isLoggedIn, startPage, pageSize);
    }

    public void loadMoreChoices(boolean isLoggedIn, String startPage, String pageSize) {
        if (null != presenter) {
            // This shows the list footer while the next page is requested.
            presenter.showLoadMoreFooter();
            model.loadMoreChoices(isLoggedIn, startPage, pageSize);
        }
    }

    @Override
    public void onLoadSuccess(List<Choice> list) {
        if (null != presenter) {
            presenter.hideLoading();
            presenter.showChoices(list);
        }
    }

    /**
     * A failed first load replaces the list with the network-error view.
     */
    @Override
    public void onLoadError() {
        if (null != presenter) {
            presenter.hideLoading();
            presenter.showLoadError();
        }
    }

    @Override
    public void onLoadMoreError() {
        // This hides the footer, then clears the view's load-more flag and shows a toast.
        if (null != presenter) {
            presenter.hideLoadMoreFooter();
            presenter.showLoadMoreFailure();
        }
    }

    @Override
    public void onLoadMoreSuccess(List<Choice> list) {
        if (null != presenter) {
            // This hides the footer before the new page is appended.
            presenter.hideLoadMoreFooter();
            presenter.showMoreChoices(list);
        }
    }

    @Override
    public void onRefreshError() {
        if (null != presenter) {
            presenter.showRefreshFailure();
        }
    }

    @Override
    public void onRefreshSuccess(List<Choice> list) {
        if (null != presenter) {
            presenter.showRefreshedChoices(list);
        }
    }
}
