/*
 * Fetches the about text through the request helper inherited from BaseModel, parses the reply
 * into AboutJson and hands its parameter string to the AboutCallback. Each reply ends in
 * showContent or showError.
 */
package co.calribex.webapp.module.about.model;

import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.entity.json.AboutJson;
import co.calribex.webapp.module.about.presenter.AboutCallback;

import okhttp3.Call;

/**
 * Parse failures are logged and, like transport errors, go to showError.
 */
public class AboutModelImpl extends BaseModel implements AboutModel{

    /**
     * Set once in the constructor. All results are delivered here, so it must be non-null before
     * loadAbout runs.
     */
    private AboutCallback callback;

    public AboutModelImpl(AboutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadAbout() {

        request("about", new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                // A null parse result fails at json.parameter and is caught below as well, the
                // same as malformed JSON.
                try {
                    AboutJson json = GsonUtils.fromJson(response, AboutJson.class);
                    // On any exception here, showError is called instead of showContent.
                    callback.showContent(json.parameter);
                }catch (Exception e){
                    AppLogger.logError("the about is error");
                    callback.showError();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                callback.showError();
            }
        });
    }
}
