package co.calribex.webapp.module.category.contract;

import co.calribex.webapp.base.BaseView;
import co.calribex.webapp.entity.Category;
import co.calribex.webapp.entity.Zone;

import java.util.List;

public class CategoryContract {
    /**
     * View side of the category screen: one method per list kind (first page, next page, refresh,
     * filter, zones) and one per error state.
     */
    public interface CategoryView extends BaseView {
        void showLoadMoreFooter();
        void hideLoadMoreFooter();
        void showNetworkError();
        void showCategories(List<Category> categories);
        void showMoreCategories(List<Category> categories);
        void showRefreshedCategories(List<Category> categories);
        void showFilteredCategories(List<Category> categories);
        void showLoadMoreError();
        void showRefreshError();
        void showFilterError();
        void showErrorView();
        void showZones(List<Zone> zones);
    }
}
