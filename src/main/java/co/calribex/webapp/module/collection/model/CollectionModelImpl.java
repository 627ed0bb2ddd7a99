/*
 * Builds the request parameters, posts them through the inherited loadData to the
 * "api_load_member_favourite_list" endpoint, and turns the reply into calls on the stored
 * callback. All three methods send the same parameters and differ only in which callbacks they
 * use. Type "1" is parsed as CategoryJson and handed on as a course list. Other types are parsed
 * as ActyCollectionJson, except in loadMoreCollections. Any exception while parsing or passing on
 * the result is logged and reported through that method's error callback, the same way as a
 * network failure.
 */
package co.calribex.webapp.module.collection.model;

import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.entity.json.ActyCollectionJson;
import co.calribex.webapp.entity.json.CategoryJson;
import co.calribex.webapp.module.collection.presenter.CollectionCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Sends favourite-list requests. Every result and network error goes to the CollectionCallback
 * given at construction.
 */
public class CollectionModelImpl extends BaseModel implements CollectionModel{

    private CollectionCallback presenter;

    public CollectionModelImpl(CollectionCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loadCollections(final String type, String pageIndex, String pageSize) {
        // iType is always sent, but iPage and iMaxRow only when non-empty, so passing null or ""
        // leaves them out of the request.
        Map<String, String> param = new HashMap<>();
        param.put("iType", type);
        if (CheckUtils.isNotEmpty(pageIndex)) {
            param.put("iPage", pageIndex);
        }
        if (CheckUtils.isNotEmpty(pageSize)) {
            param.put("iMaxRow", pageSize);
        }
        loadData("api_load_member_favourite_list", true, param, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    // type is final so that this callback can read it when the reply arrives.
                    if ("1".equals(type)) {
                        CategoryJson json = GsonUtils.fromJson(response, CategoryJson.class);
                        // json.parameter carries the list. A null parse result throws here and
                        // ends up in the catch below.
                        presenter.onCollectionsLoaded(json.parameter);
                    } else {
                        ActyCollectionJson json = GsonUtils.fromJson(response, ActyCollectionJson.class);
                        presenter.onActivitysLoaded(json.parameter);
                    }
                } catch (Exception e) {
                    AppLogger.logError("load collection is error");
                    presenter.onLoadCollectionsError();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // 回调错误
                presenter.onLoadCollectionsError();
            }
        });
    }

    @Override
    public void loadMoreCollections(final String type, String pageIndex, String pageSize) {
        Map<String, String> param = new HashMap<>();
        param.put("iType", type);
        if (CheckUtils.isNotEmpty(pageIndex)) {
            param.put("iPage", pageIndex);
        }
        if (CheckUtils.isNotEmpty(pageSize)) {
            param.put("iMaxRow", pageSize);
        }
        // The same request as loadCollections; only the callbacks differ.
        loadData("api_load_member_favourite_list", true, param, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    // Only type "1" produces a callback on this path.
                    if ("1".equals(type)) {
                        CategoryJson json = GsonUtils.fromJson(response, CategoryJson.class);
                        presenter.onMoreCollectionsLoaded(json.parameter);
                    }
                } catch (Exception e) {
                    AppLogger.logError("load collection is error");
                    // Reported as a next-page error, so the screen can step its page number back.
                    presenter.onLoadMoreCollectionsError();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // 回调错误
                presenter.onLoadMoreCollectionsError();
            }
        });
    }

    @Override
    public void refreshCollections(final String type, String pageIndex, String pageSize) {
        Map<String, String> param = new HashMap<>();
        // The same parameters as loadCollections; insertion order does not matter in a HashMap.
        if (CheckUtils.isNotEmpty(pageIndex)) {
            param.put("iPage", pageIndex);
        }
        if (CheckUtils.isNotEmpty(pageSize)) {
            param.put("iMaxRow", pageSize);
        }
        param.put("iType", type);
        loadData("api_load_member_favourite_list", true, param, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    if ("1".equals(type)) {
                        CategoryJson json = GsonUtils.fromJson(response, CategoryJson.class);
                        presenter.onCollectionsRefreshed(json.parameter);
                    } else {
                        ActyCollectionJson json = GsonUtils.fromJson(response, ActyCollectionJson.class);
                        presenter.onActivitysRefreshed(json.parameter);
                    }
                } catch (Exception e) {
                    AppLogger.logError("refresh collection is error");
                    // Failures here go to the refresh error callback, which ends the
                    // pull-to-refresh on the screen.
                    presenter.onRefreshCollectionsError();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // 回调错误
                presenter.onRefreshCollectionsError();
            }
        });
    }
}
