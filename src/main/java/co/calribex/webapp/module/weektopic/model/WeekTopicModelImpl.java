/*
 * Fetches the weekly topic list through BaseModel.request and reports it to the callback passed to
 * the constructor. The response is parsed as WeekThemeJson and its parameter list is handed on.
 * loadWeekTopics and refreshWeekTopics send the same request and differ only in which success and
 * error pair they report to, so the presenter can handle a refresh differently from a first load.
 * Both a network failure and a parse failure end in the matching error call.
 */
package co.calribex.webapp.module.weektopic.model;

import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.entity.json.WeekThemeJson;
import co.calribex.webapp.module.weektopic.presenter.WeekTopicCallback;

import okhttp3.Call;

public class WeekTopicModelImpl extends BaseModel implements WeekTopicModel {

    /**
     * Gets every result, success or error, of both requests.
     */
    private WeekTopicCallback presenter;

    public WeekTopicModelImpl(WeekTopicCallback presenter){
        this.presenter = presenter;
    }
    @Override
    public void loadWeekTopics() {
        // refreshWeekTopics uses the same key, so a refresh fetches the same list as a first load.
        request("api_load_weekend_list", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                presenter.onLoadError();
            }

            @Override
            public void onResponse(String response, int id) {
                // Parse failures, and anything thrown inside onLoadSuccess, are logged and
                // reported through onLoadError.
                try {
                    WeekThemeJson weekTopic = GsonUtils.fromJson(response, WeekThemeJson.class);
                    presenter.onLoadSuccess(weekTopic.parameter);
                } catch (Exception e) {
                    AppLogger.logError("load week topic is error");
                    presenter.onLoadError();
                }
            }
        });
    }

    @Override
    public void refreshWeekTopics() {
        request("api_load_weekend_list", new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                presenter.onRefreshError();
            }

            @Override
            public void onResponse(String response, int id) {
                // As in loadWeekTopics, a throw here is logged and reported through onRefreshError.
                try {
                    WeekThemeJson weekTopic = GsonUtils.fromJson(response, WeekThemeJson.class);
                    presenter.onRefreshSuccess(weekTopic.parameter);
                } catch (Exception e) {
                    AppLogger.logError("refresh week topic is error");
                    presenter.onRefreshError();
                }
            }
        });
    }
}
