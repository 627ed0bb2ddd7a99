/*
 * Implements the event detail operations using the request helper inherited from BaseModel. Each
 * call builds a fresh parameter map, names an endpoint and supplies a StringCallback. Its
 * onResponse casts the reply to String and hands it to a local handleResponse, which parses it
 * with Gson. Load and refresh share one endpoint and reply type and differ only in which callback
 * pair receives the result. Add and remove share the collection reply type and report only its
 * status field.
 */
package co.calribex.webapp.module.activity.model;

import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.entity.json.ActivityJson;
import co.calribex.webapp.entity.json.CollectionJson;
import co.calribex.webapp.module.activity.presenter.ActivityCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Each method posts its params to a named endpoint. Transport errors and replies that fail to parse
 * go to the matching error callback.
 */
public class ActivityModelImpl extends BaseModel implements ActivityModel{

    /**
     * Every reply is routed here; the presenter passes itself in as this callback.
     */
    private ActivityCallback callback;

    public ActivityModelImpl(ActivityCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadActivity(boolean isShowLoading, String iEID) {
        Map<String, String> params = new HashMap<>();
        // The key names are the server's parameter names. A null iEID is still stored, because
        // HashMap accepts null values.
        params.put("iEID",iEID);

        request("api_load_event_detail", isShowLoading, params, new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                // The cast to String is needed because this callback's onResponse takes Object.
                handleResponse((String) response, id);
            }

            public void handleResponse(String response, int id) {
                try {
                    // If parsing yields null, json.parameter throws and the catch reports a load
                    // error, the same as malformed JSON.
                    ActivityJson json = GsonUtils.fromJson(response, ActivityJson.class);
                    callback.showActivity(json.parameter);

                }catch (Exception e){
                    AppLogger.logError("load activity is error");
                    callback.showLoadError();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.showLoadError();
            }
        });
    }

    @Override
    public void refreshActivity(boolean isShowLoading, String iEID) {
        Map<String, String> params = new HashMap<>();
        params.put("iEID",iEID);

        // Same request as loadActivity; only the callbacks differ, so the presenter can handle a
        // refresh without the loading dialog steps.
        request("api_load_event_detail", isShowLoading, params, new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response, id);
            }

            public void handleResponse(String response, int id) {
                try {
                    ActivityJson json = GsonUtils.fromJson(response, ActivityJson.class);
                    // An exception thrown by the callback itself is also caught and turned into
                    // showRefreshError.
                    callback.showRefreshedActivity(json.parameter);

                }catch (Exception e){
                    AppLogger.logError("refresh activity is error");
                    callback.showRefreshError();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.showRefreshError();
            }
        });
    }

    @Override
    public void addCollection(String iOID, String iType) {
        Map<String, String> params = new HashMap<>();
        params.put("iOID",iOID);
        params.put("iType", iType);

        // The loading flag is fixed at true here, unlike load and refresh, where the caller
        // chooses it.
        request("api_add_favourite", true, params, new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response, id);
            }

            public void handleResponse(String response, int id) {
                try {
                    CollectionJson json = GsonUtils.fromJson(response, CollectionJson.class);
                    // Only the status string goes up; its meaning is left to the view.
                    callback.showAddCollectionSuccess(json.status);

                }catch (Exception e){
                    AppLogger.logError("add collection is error");
                    callback.showAddCollectionError();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.showAddCollectionError();
            }
        });
    }

    @Override
    public void removeCollection(String iOID, String iType) {
        Map<String, String> params = new HashMap<>();
        params.put("iOID",iOID);
        params.put("iType", iType);
        // Mirrors addCollection, using the remove endpoint and the remove callbacks.
        request("api_remove_favourite", true, params, new StringCallback() {
            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response, id);
            }

            public void handleResponse(String response, int id) {
                try {
                    CollectionJson json = GsonUtils.fromJson(response, CollectionJson.class);
                    callback.showRemoveCollectionSuccess(json.status);
                }catch (Exception e){
                    AppLogger.logError("cancel collection is error");
                    callback.showRemoveCollectionError();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.showRemoveCollectionError();
            }
        });
    }
}
