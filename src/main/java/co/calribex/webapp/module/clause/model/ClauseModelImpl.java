/*
 * Fetches the privacy clause through BaseModel.request and reports the result to a ClauseCallback.
 * A successful response is parsed with Gson into ClauseJson, and its parameter string is passed on
 * as the clause HTML. A network error and any exception thrown while parsing or inside
 * onClauseLoaded both end in onClauseError.
 */
package co.calribex.webapp.module.clause.model;

import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.entity.json.ClauseJson;
import co.calribex.webapp.module.clause.presenter.ClauseCallback;

import okhttp3.Call;

public class ClauseModelImpl extends BaseModel implements ClauseModel {

    /**
     * The presenter that receives every outcome of requestClause.
     */
    private ClauseCallback presenter;

    public ClauseModelImpl(ClauseCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    public void requestClause() {
        request("privacy", false, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    // Any exception from parsing or from using json, such as a null result, is
                    // caught below and reported as a clause error.
                    ClauseJson json = GsonUtils.fromJson(response, ClauseJson.class);
                    presenter.onClauseLoaded(json.parameter);
                } catch (Exception e) {
                    AppLogger.logError("load clause is error");
                    presenter.onClauseError();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                presenter.onClauseError();
            }
        });
    }
}
