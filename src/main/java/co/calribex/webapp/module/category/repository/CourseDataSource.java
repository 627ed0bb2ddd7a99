/*
 * Declares four course queries that share one parameter list, plus a zone query by city; every
 * filter value, the page number included, travels as a String.
 */
package co.calribex.webapp.module.category.repository;

/**
 * Course and zone requests of the category screen; results go to the CategoryCallback given to the
 * implementation.
 */
public interface CourseDataSource {

    /**
     * All four course methods take their arguments in the same order, so a caller passes identical
     * values and picks the request only by which method it calls.
     */
    void loadCategoryCourses(boolean isLoggedIn, String ccid, String ccfid, String districtId, String districtName, String minPrice, String maxPrice, String score, String minSeat, String maxSeat, String iPage, String iMaxRow);

    void loadFilterCourses(boolean isLoggedIn, String ccid, String ccfid, String districtId, String districtName, String minPrice, String maxPrice, String score, String minSeat, String maxSeat, String iPage, String iMaxRow);

    void loadMoreCategoryCourses(boolean isLoggedIn, String ccid, String ccfid, String districtId, String districtName, String minPrice, String maxPrice, String score, String minSeat, String maxSeat, String iPage, String iMaxRow);

    void refreshCategoryCourses(boolean isLoggedIn, String ccid, String ccfid, String districtId, String districtName, String minPrice, String maxPrice, String score, String minSeat, String maxSeat, String iPage, String iMaxRow);

    void loadZones(String sCity);
}
