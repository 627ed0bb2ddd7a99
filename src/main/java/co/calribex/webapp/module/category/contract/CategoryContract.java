package co.calribex.webapp.module.category.contract;

import co.calribex.webapp.base.BaseView;
import co.calribex.webapp.entity.Category;
import co.calribex.webapp.entity.Zone;

import java.util.List;

public class CategoryContract {
    /**
     * View side of the category screen: one method per list kind (all, hot, filtered, sub, zones)
     * and one per empty, error or retry state.
     */
    public interface CategoryView extends BaseView {
        void showLoading2();
        void hideLoading2();
        void showNetworkError();
        void showCategories(List<Category> categories);
        void showHotCategories(List<Category> categories);
        void showFilteredCategories(List<Category> categories);
        void showSubCategories(List<Category> categories);
        void showEmpty();
        void showRetry();
        void showError();
        void showErrorView();
        void showZones(List<Zone> zones);
    }
}
