/*
 * Turns each course operation into an asynchronous request through the inherited request method,
 * keyed by an endpoint name and a map of string parameters. The outcome goes back to the
 * CourseCallback passed at construction. A transport failure goes to the matching error method. A
 * response is parsed with GsonUtils into a json wrapper whose parameter or status field is passed
 * on. Any exception inside a try block is logged and sent to that same error method, whether it
 * comes from parsing or from the success callback itself.
 */
package co.calribex.webapp.module.course.model;

import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.entity.json.CollectionJson;
import co.calribex.webapp.entity.json.CommentJson;
import co.calribex.webapp.entity.json.CourseJson;
import co.calribex.webapp.module.course.presenter.CourseCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class CourseModelImpl extends BaseModel implements CourseModel {

  /**
   * Receiver of every outcome, set once in the constructor; CoursePresenter passes itself here, so
   * model and presenter refer to each other.
   */
  private CourseCallback presenter;

  public CourseModelImpl(CourseCallback presenter) {
    this.presenter = presenter;
  }

  @Override
  public void loadCourse(String courseId, boolean isLogin) {

    Map<String, String> map = new HashMap<>();
    map.put("iCID", courseId);

    // The course id is sent as "iCID", and isLogin is passed straight through to request.
    request("api_load_course_detail", isLogin, map, new StringCallback() {
      @Override
      public void onError(Call call, Exception e, int id) {
        presenter.onCourseLoadError();
      }

      @Override
      public void onResponse(String response, int id) {

        try {
          // An empty body, like one that fails to parse, is reported as a load error.
          if (CheckUtils.isNotEmpty(response)) {
            CourseJson json = GsonUtils.fromJson(response, CourseJson.class);
            // The success call sits inside the try, so an exception thrown while the presenter
            // updates the view is also reported through onCourseLoadError, after onCourseLoaded
            // has already started.
            presenter.onCourseLoaded(json.parameter);
          } else {
            presenter.onCourseLoadError();
          }
        } catch (Exception e) {
          AppLogger.logError("load course detail is error");
          presenter.onCourseLoadError();
        }
      }
    });
  }

  /**
   * Sends the same endpoint and parameters as loadCourse; only the callbacks differ, so the
   * presenter can update a course already on screen without the first-load indicator.
   */
  @Override
  public void refreshCourse(String courseId, boolean isLogin) {
    Map<String, String> map = new HashMap<>();
    map.put("iCID", courseId);

    request("api_load_course_detail", isLogin, map, new StringCallback() {
      @Override
      public void onError(Call call, Exception e, int id) {
        presenter.onRefreshError();
      }

      @Override
      public void onResponse(String response, int id) {

        try {
          if (CheckUtils.isNotEmpty(response)) {
            CourseJson json = GsonUtils.fromJson(response, CourseJson.class);
            presenter.onCourseRefreshed(json.parameter);
          } else {
            presenter.onRefreshError();
          }
        } catch (Exception e) {
          AppLogger.logError("refresh course detail is error");
          presenter.onRefreshError();
        }
      }
    });
  }

  @Override
  public void addFavourite(String id, String type) {
    // The id goes out as iOID and the type as iType, both unchanged; removeFavourite builds the
    // same map for a different endpoint.
    Map<String, String> map = new HashMap<>();
    map.put("iOID", id);
    map.put("iType", type);

    // Adding and removing favourites always send the member credentials. The server's status
    // string is handed to the presenter as it is.
    request("api_add_favourite", true, map, new StringCallback() {
      @Override
      public void onError(Call call, Exception e, int id) {
        presenter.onAddCollectionError();
      }

      @Override
      public void onResponse(String response, int id) {

        // There is no empty check here, so any parse failure lands in the catch, which reports
        // it as an error.
        try {
          CollectionJson json = GsonUtils.fromJson(response, CollectionJson.class);
          presenter.onCollectionAdded(json.status);
        } catch (Exception e) {
          AppLogger.logError("add collection is error");
          presenter.onAddCollectionError();
        }
      }
    });
  }

  @Override
  public void removeFavourite(String id, String type) {
    Map<String, String> map = new HashMap<>();
    map.put("iOID", id);
    map.put("iType", type);

    request("api_remove_favourite", true, map, new StringCallback() {
      @Override
      public void onError(Call call, Exception e, int id) {
        presenter.onRemoveCollectionError();
      }

      @Override
      public void onResponse(String response, int id) {

        try {
          CollectionJson json = GsonUtils.fromJson(response, CollectionJson.class);
          presenter.onCollectionRemoved(json.status);
        } catch (Exception e) {
          AppLogger.logError("cancel collection is error");
          presenter.onRemoveCollectionError();
        }
      }
    });
  }

  @Override
  public void loadComments(String id, String page, String maxRow) {

    HashMap<String, String> map = new HashMap<>();
    map.put("iCID", id);

    // Paging values are included only when CheckUtils.isNotEmpty accepts them, so a call with null
    // page and maxRow sends just iCID.
    if (CheckUtils.isNotEmpty(page)) {
      map.put("iPage", page);
    }
    if (CheckUtils.isNotEmpty(maxRow)) {
      map.put("iMaxRow", maxRow);
    }

    // Unlike the other requests here, this uses the request overload that takes no login flag.
    request("api_load_review_list", map, new StringCallback() {
      @Override
      public void onError(Call call, Exception e, int id) {
        presenter.onCommentsLoadError();
      }

      @Override
      public void onResponse(String response, int id) {

        try {
          CommentJson json = GsonUtils.fromJson(response, CommentJson.class);
          presenter.onCommentsLoaded(json.parameter);
        } catch (Exception e) {
          AppLogger.logError("load comment is error");
          presenter.onCommentsLoadError();
        }
      }
    });
  }
}
