/*
 * Sends the choice screen's three request kinds (first load, pull-to-refresh and load-more) to a
 * ChoiceModelImpl built with this presenter as its callback, and turns each result into ChoiceView
 * calls. The first load shows the loading indicator before the request, and load-more shows the
 * footer; both are hidden again in the matching success and error callbacks. A refresh adds no
 * indicator here, because the pull-to-refresh header already shows progress. Every callback does
 * nothing while view is null.
 */
package co.calribex.webapp.module.choice.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.entity.Choice;
import co.calribex.webapp.module.choice.contract.ChoiceContract;
import co.calribex.webapp.module.choice.model.ChoiceModel;
import co.calribex.webapp.module.choice.model.ChoiceModelImpl;

import java.util.List;

public class ChoicePresenter extends PresenterHolder<ChoiceContract.ChoiceView> implements ChoiceCallback {

    /**
     * Created with this presenter as its callback, so model results come back through the
     * ChoiceCallback methods below.
     */
    private ChoiceModel model = new ChoiceModelImpl(this);

    /**
     * The request is sent only when a view is attached, so nothing is fetched and no spinner is
     * left showing without one.
     */
    public void loadChoices(boolean isLoggedIn, String startPage, String pageSize) {
        if (null != view) {
            view.showLoading();
            model.loadChoices(isLoggedIn, startPage, pageSize);
        }
    }

    /**
     * Unlike the other two requests, this one runs even when view is null; only its callbacks
     * check the view.
     */
    public void refreshChoices(boolean isLoggedIn, String startPage, String pageSize) {
        model.refreshChoices(isLoggedIn, startPage, pageSize);
    }

    public void loadMoreChoices(boolean isLoggedIn, String startPage, String pageSize) {
        if (null != view) {
            view.showLoadMoreFooter();
            model.loadMoreChoices(isLoggedIn, startPage, pageSize);
        }
    }

    @Override
    public void onLoadSuccess(List<Choice> list) {
        if (null != view) {
            view.hideLoading();
            view.showChoices(list);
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
    public void onLoadMoreError() {
        if (null != view) {
            view.hideLoadMoreFooter();
            view.showLoadMoreFailure();
        }
    }

    @Override
    public void onLoadMoreSuccess(List<Choice> list) {
        if (null != view) {
            view.hideLoadMoreFooter();
            view.showMoreChoices(list);
        }
    }

    @Override
    public void onRefreshError() {
        if (null != view) {
            view.showRefreshFailure();
        }
    }

    @Override
    public void onRefreshSuccess(List<Choice> list) {
        if (null != view) {
            view.showRefreshedChoices(list);
        }
    }
}
