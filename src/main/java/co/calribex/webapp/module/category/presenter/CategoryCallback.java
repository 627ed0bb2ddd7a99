package co.calribex.webapp.module.category.presenter;

import co.calribex.webapp.entity.Category;
import co.calribex.webapp.entity.Zone;

import java.util.List;

/**
 * function : Category Callback Interface
 */

public interface CategoryCallback {

    /**
     * show categories to ui
     *
     * @param categoryList categories list
     */
    void showCategories(List<Category> categoryList);
    /**
     * show categories error message
     */
    void showCategoryError();
    /**
     * show zone list
     *
     * @param zoneList Zone List
     */
    void showZones(List<Zone> zoneList);
    /**
     * show load zone error
     */
    void showZoneError();

    /**
     * Receives the parsed result of loadFilterCourses.
     */
    void showFilteredCategories(List<Category> categoryList);

    /**
     * Called when the loadFilterCourses request fails.
     */
    void showFilterError();

    /**
     * Receives the parsed result of loadMoreCategoryCourses.
     */
    void showMoreCategories(List<Category> categoryList);

    /**
     * Called when the loadMoreCategoryCourses request fails.
     */
    void showLoadMoreError();

    /**
     * Receives the parsed result of refreshCategoryCourses.
     */
    void showRefreshedCategories(List<Category> categoryList);

    /**
     * Called when the refreshCategoryCourses request fails.
     */
    void showRefreshError();
}
