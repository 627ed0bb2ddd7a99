package co.calribex.webapp.module.category.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.entity.Category;
import co.calribex.webapp.entity.Zone;
import co.calribex.webapp.module.category.contract.CategoryContract;
import co.calribex.webapp.module.category.repository.CourseDataSource;
import co.calribex.webapp.module.category.repository.CourseRepository;

import java.util.List;

/**
 * function ：Category Presenter Class
 */
public class CategoryPresenter extends PresenterHolder<CategoryContract.CategoryView> implements CategoryCallback {

    /**
     * Built in the constructor with this presenter as its CategoryCallback, so every result comes
     * back through the callbacks below.
     */
    private CourseDataSource repository;

    public CategoryPresenter() {
        repository = new CourseRepository(this);
    }

    /**
     * Both the loading state and the request happen only when view is non-null. With a null
     * view nothing is sent.
     */
    public void loadCategoryCourses(boolean isLoggedIn, String ccid, String ccfid, String districtId,String districtName, String minPrice, String maxPrice, String score, String minSeat, String maxSeat, String iPage, String iMaxRow){
        if (view != null) {
            view.showLoading();
            repository.loadCategoryCourses(isLoggedIn, ccid, ccfid, districtId, districtName, minPrice, maxPrice, score, minSeat, maxSeat, iPage, iMaxRow);
        }
    }

    /**
     * The request is sent even when view is null. The callbacks check it when the response
     * arrives.
     */
    public void loadFilterCourses(boolean isLoggedIn, String ccid, String ccfid, String districtId,String districtName, String minPrice, String maxPrice, String score, String minSeat, String maxSeat, String iPage, String iMaxRow){
        repository.loadFilterCourses(isLoggedIn, ccid, ccfid, districtId, districtName, minPrice, maxPrice, score, minSeat, maxSeat, iPage, iMaxRow);
    }

    /**
     * As in loadCategoryCourses, nothing is sent when view is null.
     * view.showLoadMoreFooter() shows the list footer before the request goes out.
     */
    public void loadMoreCategoryCourses(boolean isLoggedIn, String ccid, String ccfid, String districtId,String districtName, String minPrice, String maxPrice, String score, String minSeat, String maxSeat, String iPage, String iMaxRow){
        if (view != null) {
            view.showLoadMoreFooter();
            repository.loadMoreCategoryCourses(isLoggedIn, ccid, ccfid, districtId, districtName, minPrice, maxPrice, score, minSeat, maxSeat, iPage, iMaxRow);
        }
    }

    public void refreshCategoryCourses(boolean isLoggedIn, String ccid, String ccfid, String districtId,String districtName, String minPrice, String maxPrice, String score, String minSeat, String maxSeat, String iPage, String iMaxRow){
        // Sent regardless of view, like loadFilterCourses.
        repository.refreshCategoryCourses(isLoggedIn, ccid, ccfid, districtId, districtName, minPrice, maxPrice, score, minSeat, maxSeat, iPage, iMaxRow);
    }

    public void loadZones(String sCity){
       repository.loadZones(sCity);
    }

    /**
     * Callbacks run after the network call returns, when view may be null, so each one checks
     * it before use.
     */
    @Override
    public void showCategories(List<Category> categoryList) {
        if (view != null) {
            view.hideLoading();
            view.showCategories(categoryList);
        }
    }

    /**
     * Clears the loading state started in loadCategoryCourses before calling showErrorView.
     */
    @Override
    public void showCategoryError() {
        if (view != null) {
            view.hideLoading();
            view.showErrorView();
        }
    }

    @Override
    public void showZones(List<Zone> zoneList) {
        if (view != null) {
            view.showZones(zoneList);
        }
    }

    @Override
    public void showZoneError() {
        if (view != null) {
            view.showNetworkError();
        }
    }

    @Override
    public void showFilteredCategories(List<Category> categoryList) {
        if (view != null) {
            view.showFilteredCategories(categoryList);
        }
    }

    @Override
    public void showFilterError() {
        if (view != null) {
            view.showFilterError();
        }
    }

    @Override
    public void showMoreCategories(List<Category> categoryList) {
        if (view != null) {
            view.hideLoadMoreFooter();
            view.showMoreCategories(categoryList);
        }
    }

    @Override
    public void showLoadMoreError() {
        if (view != null) {
            view.hideLoadMoreFooter();
            view.showLoadMoreError();
        }
    }

    @Override
    public void showRefreshedCategories(List<Category> categoryList) {
        if (view != null) {
            view.showRefreshedCategories(categoryList);
        }
    }

    @Override
    public void showRefreshError() {
        if (view != null) {
            view.showRefreshError();
        }
    }
}
