/*
 * Fetches topic content through BaseModel.request and passes the parsed list to the
 * TopicListCallback given at construction. Each method builds its parameters, sends the request
 * and sends the outcome to its own success or error method on that callback, so the receiver can
 * tell which flow a result belongs to. Parsing runs inside the StringCallback after the response
 * is cast to String.
 */
package co.calribex.webapp.module.topic.model;

import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.entity.json.ThemeJson;
import co.calribex.webapp.module.topic.presenter.TopicListCallback;

import java.util.WeakHashMap;

import okhttp3.Call;

/**
 * All three methods send the same request with the same parameters; they differ only in which
 * callback method receives the result.
 */
public class TopicModelImpl extends BaseModel implements TopicModel{

	/**
	 * Receives every success and error outcome; it is set once in the constructor.
	 */
	private TopicListCallback callback;

	public TopicModelImpl(TopicListCallback callback){
		this.callback = callback;
	}

	@Override
	public void loadTheme(String tid, String page, String maxrow) {

		// The string-literal keys are interned and stay strongly reachable, so the weak map keeps
		// its entries. The arguments go through unchanged; for example, page "2" and maxrow "10".
		WeakHashMap<String, String> params = new WeakHashMap <>();
		params.put("iTID",tid);
		params.put("iPage",page);
		params.put("iMaxRow",maxrow);
		request("api_load_theme_detail", params, new StringCallback() {
			@Override
			public void onResponse(Object response, int id) {
				parseResponse((String) response, id);
			}

			public void parseResponse(String response, int id) {
				// A parse failure, or a missing parameter or list, goes to onLoadError like a
				// transport error.
				try {
					ThemeJson themeJson = GsonUtils.fromJson(response, ThemeJson.class);
					// The parsed list goes straight to the callback, and an empty list still
					// counts as success.
					callback.onLoadSuccess(themeJson.parameter.list);
				} catch (Exception e) {
					AppLogger.logError("load theme is error");
					callback.onLoadError();
				}
			}

			// Transport errors, like parse failures above, reach onLoadError.
			@Override
			public void onError(Call call, Exception e, int id) {
				callback.onLoadError();
			}
		});
	}

	@Override
	public void loadMoreTheme(String tid, String page, String maxrow) {

		// Same keys and values as loadTheme; only the receiving callback methods differ.
		WeakHashMap<String, String> params = new WeakHashMap <>();
		params.put("iTID",tid);
		params.put("iPage",page);
		params.put("iMaxRow",maxrow);
		request("api_load_theme_detail", params, new StringCallback() {
			@Override
			public void onResponse(Object response, int id) {
				parseResponse((String) response, id);
			}

			public void parseResponse(String response, int id) {
				try {
					ThemeJson themeJson = GsonUtils.fromJson(response, ThemeJson.class);
					// A successful parse goes to onLoadMoreSuccess instead of onLoadSuccess.
					callback.onLoadMoreSuccess(themeJson.parameter.list);
				} catch (Exception e) {
					AppLogger.logError("load more theme is error");
					callback.onLoadMoreError();
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				// Transport errors, like parse failures above, reach onLoadMoreError.
				callback.onLoadMoreError();
			}
		});
	}

	@Override
	public void refreshTheme(String tid, String page, String maxrow) {

		// Same keys and values as loadTheme; only the receiving callback methods differ.
		WeakHashMap<String, String> params = new WeakHashMap <>();
		params.put("iTID",tid);
		params.put("iPage",page);
		params.put("iMaxRow",maxrow);
		request("api_load_theme_detail", params, new StringCallback() {
			@Override
			public void onResponse(Object response, int id) {
				parseResponse((String) response, id);
			}

			public void parseResponse(String response, int id) {
				try {
					ThemeJson themeJson = GsonUtils.fromJson(response, ThemeJson.class);
					// A successful parse goes to onRefreshSuccess, and any exception goes to
					// onRefreshError.
					callback.onRefreshSuccess(themeJson.parameter.list);
				} catch (Exception e) {
					AppLogger.logError("refresh theme is error");
					callback.onRefreshError();
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				// Transport errors, like parse failures above, reach onRefreshError.
				callback.onRefreshError();
			}
		});
	}
}
