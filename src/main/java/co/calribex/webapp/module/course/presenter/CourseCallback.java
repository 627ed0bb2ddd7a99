/*
 * Result methods that CourseModelImpl calls when a request finishes: each operation has a success
 * method carrying the parsed value or status string, and an error method with no details.
 */
package co.calribex.webapp.module.course.presenter;

import co.calribex.webapp.entity.Comment;
import co.calribex.webapp.entity.Course;

import java.util.List;

public interface CourseCallback {

  void onCourseLoaded(Course course);

  void onCollectionAdded(String status);

  void onCommentsLoaded(List<Comment> comments);

  void onCourseLoadError();

  void onCourseRefreshed(Course course);

  void onCollectionRemoved(String status);

  void onRefreshError();

  void onAddCollectionError();

  void onRemoveCollectionError();

  void onCommentsLoadError();
}
