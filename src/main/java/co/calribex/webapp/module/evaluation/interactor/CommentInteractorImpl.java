/*
 * Sends the comment requests to the server and turns each reply into calls on the CommentCallback
 * given at construction. Each public method builds a string parameter map and hands it, with an
 * API name, to the inherited request or requestWithFlag. An anonymous StringCallback then handles
 * the reply. A parsed reply goes to the matching success method. A transport error, or a reply
 * that fails to parse, goes to the matching error method.
 */
package co.calribex.webapp.module.evaluation.interactor;

import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.entity.json.CommentJson;
import co.calribex.webapp.entity.json.EvaluationJson;
import co.calribex.webapp.module.evaluation.presenter.CommentCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class CommentInteractorImpl extends BaseModel implements CommentInteractor
{

    /**
     * Receives every result. In this module it is the EvaluationPresenter that created this
     * object.
     */
    private CommentCallback callback;

    public CommentInteractorImpl(CommentCallback callback)
    {
        this.callback = callback;
    }



    @Override
    public void loadComments(String cid, String page, String maxRow)
    {
        // iCID is always sent, while iPage and iMaxRow are added only when CheckUtils.isNotEmpty
        // accepts them. For example, cid "12", page "1" and maxRow "20" send all three keys, while
        // an empty page leaves that key out of the map.
        HashMap<String, String> params = new HashMap<>();
        params.put("iCID", cid);

        if (CheckUtils.isNotEmpty(page))
        {
            params.put("iPage", page);
        }

        if (CheckUtils.isNotEmpty(maxRow))
        {
            params.put("iMaxRow", maxRow);
        }

        request("api_load_review_list", params, new StringCallback()
        {
            @Override
            public void onResponse(String response, int id)
            {
                // A parse failure, or an exception thrown by the callback, is logged and reported
                // through onLoadError.
                try
                {
                    CommentJson commentJson = GsonUtils.fromJson(response, CommentJson.class);
                    // The parsed parameter list is handed over as is, with no check for null or
                    // emptiness here.
                    callback.onCommentsLoaded(commentJson.parameter);
                }
                catch (Exception ex)
                {
                    AppLogger.logError("load comment is error");
                    callback.onLoadError();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id)
            {
                callback.onLoadError();
            }
        });
    }


    @Override
    public void loadMoreComments(String cid, String page, String maxRow)
    {
        // Builds the same request as loadComments. Only the callbacks differ, so the view can
        // append rows rather than replace them.
        HashMap<String, String> params = new HashMap<>();
        params.put("iCID", cid);

        if (CheckUtils.isNotEmpty(page))
        {
            params.put("iPage", page);
        }

        if (CheckUtils.isNotEmpty(maxRow))
        {
            params.put("iMaxRow", maxRow);
        }

        request("api_load_review_list", params, new StringCallback()
        {
            @Override
            public void onResponse(String response, int id)
            {

                // As in loadComments, a response that cannot be parsed is logged and reported as
                // an error.
                try
                {
                    CommentJson commentJson = GsonUtils.fromJson(response, CommentJson.class);
                    // The parsed list goes to the load-more path, so the receiver adds these rows
                    // after the ones already shown.
                    callback.onMoreCommentsLoaded(commentJson.parameter);
                }
                catch (Exception ex)
                {
                    AppLogger.logError("load more comment is error");
                    callback.onLoadMoreError();
                }

            }

            @Override
            public void onError(Call call, Exception e, int id)
            {
                callback.onLoadMoreError();
            }
        });
    }

    @Override
    public void addComment(String cid, String score, String content)
    {
        // All three keys are put unconditionally, so a null or empty score or content is still
        // sent as an entry.
        Map<String, String> params = new HashMap<>();
        params.put("iCID", cid);
        params.put("iScore", score);
        params.put("sContent", content);



        // Uses requestWithFlag with true instead of request. The reply is read as EvaluationJson,
        // and only its status string is passed on, leaving its meaning to the view.
        requestWithFlag("api_add_review", true, params, new StringCallback()
        {
            @Override
            public void onResponse(String response, int id)
            {

                try
                {
                    EvaluationJson evaluationJson = GsonUtils.fromJson(response, EvaluationJson.class);
                    callback.onAddResult(evaluationJson.status);
                }
                catch (Exception ex)
                {
                    AppLogger.logError("add comment is error");
                    callback.onAddError();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id)
            {
                callback.onAddError();
            }
        });
    }
}
