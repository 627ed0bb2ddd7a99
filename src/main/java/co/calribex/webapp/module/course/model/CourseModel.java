/*
 * Course data operations whose results arrive later through the CourseCallback given to
 * CourseModelImpl rather than as return values.
 */
package co.calribex.webapp.module.course.model;

public interface CourseModel {

  void loadCourse(String courseId, boolean isLogin);

  void refreshCourse(String courseId, boolean isLogin);

  void addFavourite(String id, String type);

  void removeFavourite(String id, String type);

  void loadComments(String id, String page, String maxRow);
}
