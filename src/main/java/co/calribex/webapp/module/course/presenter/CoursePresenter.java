/*
 * Sits between the course view and CourseModelImpl. The public request methods forward to the
 * model, and the CourseCallback methods turn results into view calls. The model is created in the
 * constructor with this presenter as its callback. The view comes from PresenterHolder, so results
 * that arrive while no view is held are dropped.
 */
package co.calribex.webapp.module.course.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.entity.Comment;
import co.calribex.webapp.entity.Course;
import co.calribex.webapp.module.course.model.CourseModel;
import co.calribex.webapp.module.course.model.CourseModelImpl;
import co.calribex.webapp.module.course.contract.CourseContract;

import java.util.List;

/**
 * Passes course model results to the view held in the view field, checking that field for
 * null before each view call.
 */
public class CoursePresenter extends PresenterHolder<CourseContract.CourseView> implements CourseCallback {

  private CourseModel model;

  public CoursePresenter() {
    model = new CourseModelImpl(this);
  }


  /**
   * Only the first load shows the loading indicator, and only when a view is attached; with no
   * view, no request is sent at all.
   */
  public void loadCourse(String courseId, boolean isLogin) {
    if (view != null) {
      view.showLoading();
      model.loadCourse(courseId, isLogin);
    }
  }

  /**
   * Refresh, favourite and comment requests go to the model even when no view is held; their
   * results are then dropped by the null checks in the callbacks.
   */
  public void refreshCourse(String courseId, boolean isLogin) {
    model.refreshCourse(courseId, isLogin);
  }

  public void addFavourite(String id, String type) {
    model.addFavourite(id, type);
  }

  public void removeFavourite(String id, String type) {
    model.removeFavourite(id, type);
  }

  public void loadComments(String id, String page, String maxRow) {
    model.loadComments(id, page, maxRow);
  }


  @Override
  public void onCourseLoaded(Course course) {
    // hideLoading is called here and in onCourseLoadError, so the indicator opened in loadCourse
    // closes on both success and failure.
    if (view != null) {
      view.hideLoading();
      view.setCourseInfo(course);
    }
  }

  @Override
  public void onCourseLoadError() {
    if (view != null) {
      view.hideLoading();
      view.showError();
    }
  }

  @Override
  public void onCourseRefreshed(Course course) {
    if (view != null) {
      view.refreshCourseInfo(course);
    }
  }

  @Override
  public void onRefreshError() {
    // Shows the same error as a failed first load but calls no hideLoading, since refreshCourse
    // never showed the indicator.
    if (view != null) {
      view.showError();
    }
  }

  @Override
  public void onCollectionAdded(String status) {
    if (view != null) {
      view.addCollectionSuccess(status);
    }
  }

  @Override
  public void onAddCollectionError() {
    if (view != null) {
      view.addCollectionError();
    }
  }

  @Override
  public void onCollectionRemoved(String status) {
    if (view != null) {
      view.removeCollectionSuccess(status);
    }
  }

  @Override
  public void onRemoveCollectionError() {
    if (view != null) {
      view.removeCollectionError();
    }
  }

  @Override
  public void onCommentsLoaded(List<Comment> comments) {
    if (view != null) {
      view.loadCommentSuccess(comments);
    }
  }

  @Override
  public void onCommentsLoadError() {
    if (view != null) {
      view.loadCommentError();
    }
  }
}
