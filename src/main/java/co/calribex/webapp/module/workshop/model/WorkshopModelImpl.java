/*
 * Posts the workshop's network requests through BaseModel.postRequest and passes the parsed
 * results to the WorkshopCallback given in the constructor. Each load builds its own
 * StringCallback. Its onResponse parses the body with GsonUtils, and its onError reports a
 * failure. A parse exception is logged and reported in the same way as a network error. The
 * profile request passes false as postRequest's login flag, while both course loads pass isLogin
 * through. loadCourses and loadMoreCourses build identical parameters and differ only in which
 * callback methods receive the outcome.
 */
package co.calribex.webapp.module.workshop.model;

import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.entity.json.CategoryJson;
import co.calribex.webapp.entity.json.WorkshopJson;
import co.calribex.webapp.module.workshop.presenter.WorkshopCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class WorkshopModelImpl extends BaseModel implements WorkshopModel {

    /**
     * Receives every result and error from this model. It is set once in the constructor and may
     * be any WorkshopCallback.
     */
    private WorkshopCallback presenter;

    public WorkshopModelImpl(WorkshopCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loadProfile(String memberId) {
        Map<String, String> params = new HashMap<>();
        // The member id is sent unchanged as iMID. It is not checked for emptiness here.
        params.put("iMID", memberId);

        postRequest("api_load_member_all_profile", false, params, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleProfile(response, id);
            }

            // Parses the body as WorkshopJson and passes parameter.user to the callback.
            public void handleProfile(String response, int id) {
                try {
                    // A null json or json.parameter throws inside this try. It is logged and
                    // reported as showProfileError, like a network error.
                    WorkshopJson json = GsonUtils.fromJson(response, WorkshopJson.class);
                    presenter.showProfile(json.parameter.user);
                } catch (Exception e) {
                    AppLogger.logError("load workshop detail is error");
                    presenter.showProfileError();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                presenter.showProfileError();
            }
        });
    }

    @Override
    public void loadCourses(boolean isLogin, final String memberId, String catId, String pageIndex, String pageSize) {
            // iMemberId is always sent. The other three fields are added only when non-empty.
            Map<String, String> params = new HashMap<>();

        params.put("iMemberId", memberId);
        if (CheckUtils.isNotEmpty(catId)) {
            params.put("iType", catId);
        }
        // With the empty strings that WorkShopActivity.loadWorkshop passes, the first request
        // carries only iMemberId. A later call with pageIndex "2" and the other fields empty sends
        // iMemberId and iPage=2.
        if (CheckUtils.isNotEmpty(pageIndex)) {
            params.put("iPage", pageIndex);
        }
        if (CheckUtils.isNotEmpty(pageSize)) {
            params.put("iMaxRow", pageSize);
        }

        postRequest("api_load_member_course_list", isLogin, params, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleCourses(response, id);
            }

            public void handleCourses(String response, int id) {
                try {
                    // json.parameter is handed on as the page's category list. A null json throws
                    // here and ends in showCoursesError.
                    CategoryJson json = GsonUtils.fromJson(response, CategoryJson.class);

                    presenter.showCourses(json.parameter);
                } catch (Exception e) {
                    AppLogger.logError("load courses of workshop is error");
                    presenter.showCoursesError();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure on the first course page is reported as showCoursesError, not
                // showMoreCoursesError.
                presenter.showCoursesError();
            }
        });
    }

    @Override
    public void loadMoreCourses(boolean isLogin, final String memberId, String catId, String pageIndex, String pageSize) {
        Map<String, String> params = new HashMap<>();

        params.put("iMemberId", memberId);
        if (CheckUtils.isNotEmpty(catId)) {
            params.put("iType", catId);
        }
        if (CheckUtils.isNotEmpty(pageIndex)) {
            params.put("iPage", pageIndex);
        }
        if (CheckUtils.isNotEmpty(pageSize)) {
            params.put("iMaxRow", pageSize);
        }

        // Same endpoint and parameters as loadCourses. Only the callbacks differ: results go to
        // showMoreCourses and failures to showMoreCoursesError.
        postRequest("api_load_member_course_list", isLogin, params, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleMoreCourses(response, id);
            }

            // A parse failure goes to showMoreCoursesError, which lets the view step its page
            // counter back.
            public void handleMoreCourses(String response, int id) {
                try {
                    CategoryJson json = GsonUtils.fromJson(response, CategoryJson.class);

                    presenter.showMoreCourses(json.parameter);
                } catch (Exception e) {
                    AppLogger.logError("load more courses of workshop is error");
                    presenter.showMoreCoursesError();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                presenter.showMoreCoursesError();
            }
        });
    }
}
