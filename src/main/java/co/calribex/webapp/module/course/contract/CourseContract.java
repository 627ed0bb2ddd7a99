/*
 * Declares the view side of the course screen: CoursePresenter calls these methods to show a
 * loaded or refreshed course, the outcome of favourite add or remove requests, and comment lists.
 */
package co.calribex.webapp.module.course.contract;

import co.calribex.webapp.base.BaseView;
import co.calribex.webapp.entity.Comment;
import co.calribex.webapp.entity.Course;

import java.util.List;

public class CourseContract {

  public interface CourseView extends BaseView {

    void showError();

    void setCourseInfo(Course course);

    void refreshCourseInfo(Course refreshedCourse);

    void addCollectionSuccess(String success);

    void addCollectionError();

    void removeCollectionSuccess(String success);

    void removeCollectionError();

    void loadCommentSuccess(List<Comment> comments);

    void loadCommentError();
  }
}
