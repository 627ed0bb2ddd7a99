package co.calribex.webapp.module.workshop.model;

/**
 * Network loads for the workshop screen. Results return through WorkshopCallback methods.
 */
public interface WorkshopModel {
    void loadProfile(String memberId);
    void loadCourses(boolean isLogin, final String memberId, String catId, String pageIndex, String pageSize);
    void loadMoreCourses(boolean isLogin, final String memberId, String catId, String pageIndex, String pageSize);
}
