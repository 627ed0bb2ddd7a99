/*
 * Relays event detail requests from the screen to ActivityModelImpl and, acting as its callback,
 * forwards each result to the attached view. Only the initial load shows and hides the loading
 * indicator. Refresh and collection calls go straight to the model, and their results are dropped
 * if no view is attached when they arrive.
 */
package co.calribex.webapp.module.activity.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.entity.Activitys;
import co.calribex.webapp.module.activity.contract.ActivityContract;
import co.calribex.webapp.module.activity.model.ActivityModel;
import co.calribex.webapp.module.activity.model.ActivityModelImpl;

public class ActivityPresenter extends PresenterHolder<ActivityContract.ActivityView> implements ActivityCallback{

    private ActivityModel model;

    public ActivityPresenter() {
        model = new ActivityModelImpl(this);
    }

    public void loadActivity(boolean isShowLoading, String iEID){
        // A load without an attached view is skipped entirely. The showLoading here is matched by
        // hideLoading in showActivity or showLoadError.
        if (view !=null){
            view.showLoading();
            model.loadActivity(isShowLoading,iEID);
        }
    }

    public void refreshActivity(boolean isShowLoading, String iEID){
        // There is no view check or loading indicator here, so the request runs even with no view;
        // the callback's null check then discards the result.
        model.refreshActivity(isShowLoading,iEID);
    }

    public void addCollection(String iOID, String iType) {
        model.addCollection(iOID, iType);
    }

    public void removeCollection(String iOID, String iType) {
        model.removeCollection(iOID,iType);
    }

    @Override
    public void showActivity(Activitys activitys) {
        if (view != null){
            view.hideLoading();
            view.loadActivitySuccess(activitys);
        }
    }

    @Override
    public void showLoadError() {
        if (view != null){
            view.hideLoading();
            view.loadActivityError();
        }
    }

    /**
     * Refresh results never call hideLoading, which matches the refresh path never showing it.
     */
    @Override
    public void showRefreshedActivity(Activitys activitys) {
        if (view != null){
            view.refreshActivitySuccess(activitys);
        }
    }

    @Override
    public void showRefreshError() {
        if (view != null){
            view.refreshActivityError();
        }
    }

    @Override
    public void showAddCollectionSuccess(String status) {
        if (view != null){
            view.addCollectionSuccess(status);
        }
    }

    @Override
    public void showAddCollectionError() {
        if (view != null){
            view.addCollectionError();
        }
    }

    @Override
    public void showRemoveCollectionSuccess(String status) {
        if (view != null){
            view.removeCollectionSuccess(status);
        }
    }

    @Override
    public void showRemoveCollectionError() {
        if (view != null){
            view.removeCollectionError();
        }
    }
}
