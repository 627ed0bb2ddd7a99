/*
 * Sends the same list request for first loads and for load-more, building optional page and
 * row-count parameters. The two paths differ only in which InboxCallback methods receive the
 * parsed list or the failure.
 */
package co.calribex.webapp.module.inbox.model;

import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.entity.json.InboxJson;
import co.calribex.webapp.module.inbox.presenter.InboxCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Fetches inbox pages and reports each result back through InboxCallback.
 */
public class InboxModelImpl extends BaseModel implements InboxModel {

    /**
     * Receives every outcome; it is set once in the constructor, so each request reports to the
     * presenter that built this model.
     */
    private InboxCallback presenter;

    public InboxModelImpl(InboxCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loadInbox(String page, String maxRow) {

        // Each parameter is added only when CheckUtils.isNotNull accepts it, so a null page sends
        // no iPage key at all.
        Map<String, String> paramMap = new HashMap<>();
        if (CheckUtils.isNotNull(page)) {
            paramMap.put("iPage", page);
        }
        if (CheckUtils.isNotNull(maxRow)) {
            paramMap.put("iMaxRow", maxRow);
        }
        sendRequest("api_load_talk_list", true, paramMap, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                // A response that fails to parse is logged and reported as an error.
                try {
                    InboxJson json = GsonUtils.fromJson(response, InboxJson.class);
                    // The parameter field of the parsed InboxJson is handed on as is; an exception
                    // while parsing or reading it, such as a null parse result, lands in the catch
                    // below.
                    presenter.showInbox(json.parameter);
                } catch (Exception e) {
                    AppLogger.logError("load inbox is error");
                    presenter.showError();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Request failures take the same route as parse failures, so the view cannot tell
                // them apart.
                presenter.showError();
            }
        });
    }

    @Override
    public void loadMoreInbox(String page, String maxRow) {
        Map<String, String> paramMap = new HashMap<>();
        if (CheckUtils.isNotNull(page)) {
            paramMap.put("iPage", page);
        }
        if (CheckUtils.isNotNull(maxRow)) {
            paramMap.put("iMaxRow", maxRow);
        }
        sendRequest("api_load_talk_list", true, paramMap, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    InboxJson json = GsonUtils.fromJson(response, InboxJson.class);
                    // Rows go to appendInbox rather than showInbox, so the screen adds them to its
                    // existing list instead of replacing it.
                    presenter.appendInbox(json.parameter);
                } catch (Exception e) {
                    AppLogger.logError("load more inbox is error");
                    presenter.showLoadMoreError();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Failures here use showLoadMoreError, which leads the screen to roll back its
                // page counter.
                presenter.showLoadMoreError();
            }
        });
    }
}
