/*
 * Lists what the presenter reports to the collection screen: the results and errors of a first
 * load, a next page and a pull-to-refresh, for courses or activities, plus showing and hiding the
 * loading footer.
 */
package co.calribex.webapp.module.collection.contract;

import co.calribex.webapp.base.BaseView;
import co.calribex.webapp.entity.Activitys;
import co.calribex.webapp.entity.Category;

import java.util.List;

public class CollectionContract {
    public interface CollectionView extends BaseView{
        void getCollectionsSuccess(List<Category> collections);
        void getActivitysSuccess(List<Activitys> activitys);
        void getCollectionsError();
        void getMoreCollectionsSuccess(List<Category> collections);
        void getMoreCollectionsError();
        void refreshActivitysSuccess(List<Activitys> activitys);
        void refreshCollectionSuccess(List<Category> collections);
        void refreshCollectionError();
        void showLoadingMore();
        void hideLoadingMore();

    }
}
