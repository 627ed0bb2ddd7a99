/*
 * Fetches pages of the course choice list from one endpoint for three purposes: first load,
 * refresh and load more. Each method sends the caller's page and row values together with the
 * isLoggedIn flag. They differ only in which ChoiceCallback success and error methods they call,
 * so the receiver can handle each purpose separately. A network error and any exception thrown in
 * the try block of a response handler, including one thrown by the success callback, both lead to
 * the matching error method.
 */
package co.calribex.webapp.module.choice.model;

import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.entity.json.ChoiceJson;
import co.calribex.webapp.module.choice.presenter.ChoiceCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ChoiceModelImpl extends BaseModel implements ChoiceModel {
    /**
     * Receives every outcome. It is set only in the constructor.
     */
    private ChoiceCallback callback;

    public ChoiceModelImpl(ChoiceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadChoices(boolean isLoggedIn, String page , String maxRow) {
        Map<String , String > params = new HashMap<>();

        // Page and row count go through exactly as given. Unlike the chat requests, no member id
        // is sent.
        params.put("iPage" , page);
        params.put("iMaxRow" , maxRow);

        // isLoggedIn is passed through unchanged, so guests and members use the same endpoint.
        request("api_load_jingxuan_course_list", isLoggedIn, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callback.onLoadError();
            }

            @Override
            public void onResponse(String response, int id) {
                // A parse failure is logged and reported as onLoadError, like a network error.
                try {
                    ChoiceJson choiceJson = GsonUtils.fromJson(response , ChoiceJson.class) ;

                    // An exception thrown by onLoadSuccess itself is caught below too, so the
                    // callback then also receives onLoadError.
                    callback.onLoadSuccess(choiceJson.parameter);

                }catch (Exception e){
                    AppLogger.logError("load choic is error");
                    callback.onLoadError();
                }
            }
        });
    }

    @Override
    public void refreshChoices(boolean isLoggedIn, String page , String maxRow) {
        Map<String , String > params = new HashMap<>();

        params.put("iPage" , page);
        params.put("iMaxRow" , maxRow);

        // Same request as loadChoices; only the callbacks differ.
        request("api_load_jingxuan_course_list", isLoggedIn, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Refresh failures go to their own method so the receiver can handle them apart
                // from first-load failures.
                callback.onRefreshError();
            }

            @Override
            public void onResponse(String response, int id) {
                // Same as loadChoices: a parse failure is logged and reported like a network error.
                try {
                    ChoiceJson choiceJson = GsonUtils.fromJson(response , ChoiceJson.class) ;

                    callback.onRefreshSuccess(choiceJson.parameter);

                }catch (Exception e){
                    AppLogger.logError("refresh choic is error");
                    callback.onRefreshError();
                }
            }
        });
    }

    @Override
    public void loadMoreChoices(boolean isLoggedIn, String page, String maxRow) {
        Map<String , String > params = new HashMap<>();

        params.put("iPage" , page);
        params.put("iMaxRow" , maxRow);

        request("api_load_jingxuan_course_list", isLoggedIn, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Load-more failures go to onLoadMoreError, apart from first-load and refresh
                // errors.
                callback.onLoadMoreError();
            }

            @Override
            public void onResponse(String response, int id) {
                // Same as loadChoices: a parse failure is logged and reported like a network error.
                try {
                    ChoiceJson choiceJson = GsonUtils.fromJson(response , ChoiceJson.class) ;

                    callback.onLoadMoreSuccess(choiceJson.parameter);

                }catch (Exception e){
                    AppLogger.logError("load more choic is error");
                    callback.onLoadMoreError();
                }
            }
        });
    }
}
