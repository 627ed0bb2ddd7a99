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
     * Both the loading state and the request happen only when presenter is non-null. With a null
     * presenter nothing is sent.
     */
    public void loadCategoryCourses(boolean isLoggedIn, String ccid, String ccfid, String districtId,String districtName, String minPrice, String maxPrice, String score, String minSeat, String maxSeat, String iPage, String iMaxRow){
        if (presenter != null) {
            presenter.showLoading();
            repository.loadCategoryCourses(isLoggedIn, ccid, ccfid, districtId, districtName, minPrice, maxPrice, score, minSeat, maxSeat, iPage, iMaxRow);
        }
    }

    /**
     * The request is sent even when presenter is null. The callbacks check it when the response
     * arrives.
     */
    public void loadFilterCourses(boolean isLoggedIn, String ccid, String ccfid, String districtId,String districtName, String minPrice, String maxPrice, String score, String minSeat, String maxSeat, String iPage, String iMaxRow){
        repository.loadFilterCourses(isLoggedIn, ccid, ccfid, districtId, districtName, minPrice, maxPrice, score, minSeat, maxSeat, iPage, iMaxRow);
    }

    /**
     * As in loadCategoryCourses, nothing is sent when presenter is null.
     * presenter.showLoadMoreFooter() shows the list footer before the request goes out.
     */
    public void loadMoreCategoryCourses(boolean isLoggedIn, String ccid, String ccfid, String districtId,String districtName, String minPrice, String maxPrice, String score, String minSeat, String maxSeat, String iPage, String iMaxRow){
        if (presenter != null) {
            presenter.showLoadMoreFooter();
            repository.loadMoreCategoryCourses(isLoggedIn, ccid, ccfid, districtId, districtName, minPrice, maxPrice, score, minSeat, maxSeat, iPage, iMaxRow);
        }
    }

    public void refreshCategoryCourses(boolean isLoggedIn, String ccid, String ccfid, String districtId,String districtName, String minPrice, String maxPrice, String score, String minSeat, String maxSeat, String iPage, String iMaxRow){
        // Sent regardless of presenter, like loadFilterCourses.
        repository.refreshCategoryCourses(isLoggedIn, ccid, ccfid, districtId, districtName, minPrice, maxPrice, score, minSeat, maxSeat, iPage, iMaxRow);
    }

    public void loadZones(String sCity){
       repository.loadZones(sCity);
    }

    /**
     * Callbacks run after the network call returns, when presenter may be null, so each one checks
     * it before use.
     */
    @Override
    public void showCategories(List<Category> categoryList) {
        if (presenter != null) {
            presenter.hideLoading();
            presenter.showCategories(categoryList);
        }
    }

    /**
     * Clears the loading state started in loadCategoryCourses before calling showErrorView.
     */
    @Override
    public void showCategoryError() {
        if (presenter != null) {
            presenter.hideLoading();
            presenter.showErrorView();
        }
    }

    @Override
    public void showZones(List<Zone> zoneList) {
        if (presenter != null) {
            presenter.showZones(zoneList);
        }
    }

    @Override
    public void showZoneError() {
        if (presenter != null) {
            presenter.showNetworkError();
        }
    }

    @Override
    public void showFilteredCategories(List<Category> categoryList) {
        if (presenter != null) {
            presenter.showFilteredCategories(categoryList);
        }
    }

    @Override
    public void showFilterError() {
        if (presenter != null) {
            presenter.showFilterError();
        }
    }

    @Override
    public void showMoreCategories(List<Category> categoryList) {
        if (presenter != null) {
            presenter.hideLoadMoreFooter();
            presenter.showMoreCategories(categoryList);
        }
    }

    @Override
    public void showLoadMoreError() {
        if (presenter != null) {
            presenter.hideLoadMoreFooter();
            presenter.showLoadMoreError();
        }
    }

    @Override
    public void showRefreshedCategories(List<Category> categoryList) {
        if (presenter != null) {
            presenter.showRefreshedCategories(categoryList);
        }
    }

    @Override
    public void showRefreshError() {
        if (presenter != null) {
            presenter.showRefreshError();
        }
    }
}
