/*
 * Sits between CollectionFragment's CollectionView and the model, which it creates with itself as
 * the callback. Load and refresh requests go straight to the model. A next-page request starts
 * only when a view is attached, and it shows the loading footer first. Each model callback is
 * forwarded to the matching view method. The next-page callbacks hide the footer first, and the
 * load-error and activity-result callbacks hide the main loading indicator first.
 */
package co.calribex.webapp.module.collection.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.entity.Activitys;
import co.calribex.webapp.entity.Category;
import co.calribex.webapp.module.collection.contract.CollectionContract;
import co.calribex.webapp.module.collection.model.CollectionModel;
import co.calribex.webapp.module.collection.model.CollectionModelImpl;

import java.util.List;

/**
 * Passes model results to the view held in the inherited view field. That field is null while
 * no view is attached, hence the null checks.
 */
public class CollectionPresenter extends PresenterHolder<CollectionContract.CollectionView>
        implements CollectionCallback{

    private CollectionModel model;

    public CollectionPresenter() {
        // The model keeps this presenter as its only callback receiver.
        model = new CollectionModelImpl(this);
    }

    public void loadCollections(String type, String pageIndex, String pageSize) {
        model.loadCollections(type, pageIndex, pageSize);
    }

    public void loadMoreCollections(String type, String pageIndex, String pageSize) {
        // With no view attached, nothing is requested.
        if (view != null) {
            view.showLoadingMore();
            model.loadMoreCollections(type, pageIndex, pageSize);
        }
    }

    public void refreshCollections(String type, String pageIndex, String pageSize) {
        model.refreshCollections(type, pageIndex, pageSize);
    }


    @Override
    public void onCollectionsLoaded(List<Category> collections) {
        if (view != null) {
            view.getCollectionsSuccess(collections);
        }
    }

    @Override
    public void onActivitysLoaded(List<Activitys> activitys) {
        if (view !=  null) {
            view.hideLoading();
            view.getActivitysSuccess(activitys);
        }
    }

    @Override
    public void onLoadCollectionsError() {
        if (view != null) {
            view.hideLoading();
            view.getCollectionsError();
        }
    }

    @Override
    public void onMoreCollectionsLoaded(List<Category> collections) {
        if (view != null) {
            // The footer is hidden before the page is handed over, on success and on failure
            // alike.
            view.hideLoadingMore();
            view.getMoreCollectionsSuccess(collections);
        }
    }

    @Override
    public void onLoadMoreCollectionsError() {
        if (view != null) {
            view.hideLoadingMore();
            view.getMoreCollectionsError();
        }
    }

    @Override
    public void onCollectionsRefreshed(List<Category> collections) {
        // Refresh results skip hideLoading, because the fragment ends the pull-to-refresh itself.
        if (view != null) {
            view.refreshCollectionSuccess(collections);
        }
    }

    @Override
    public void onActivitysRefreshed(List<Activitys> activitys) {
        if (view != null) {
            view.refreshActivitysSuccess(activitys);
        }
    }

    @Override
    public void onRefreshCollectionsError() {
        if (view != null) {
            view.refreshCollectionError();
        }
    }
}
