/*
 * Sends every model request through one private method, execute, which builds a POST form, queues
 * it on a shared OkHttp client and reports the outcome through a StringCallback. The many
 * protected methods differ only in name and in which of withMember and params they pass on; those
 * without a flag send no member fields. Results cross from OkHttp's background thread to the main
 * thread through a Handler on the main Looper, so callbacks may touch views.
 */
package co.calribex.webapp.db;

import android.os.Handler;
import android.os.Looper;

import co.calribex.webapp.CalriBexApplication;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.prefs.UserPrefs;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Base of the models. Every request form posts its params as a UTF-8 form to
 * {@code <server_url>/cl_api/<api>}. When withMember is true the stored member credentials
 * (iMID, sToken) are added. The body is handed to the callback as a String on the main thread; a
 * transport failure or a non-2xx answer goes to onError, also on the main thread.
 */
public class BaseModel {

    /**
     * One static client serves all models, so they share OkHttp's connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    protected void request(String api, StringCallback callback) {
        // With no params the form is sent empty.
        execute(api, false, null, callback);
    }

    protected void request(String api, boolean withMember, StringCallback callback) {
        execute(api, withMember, null, callback);
    }

    protected void request(String api, Map<String, String> params, StringCallback callback) {
        execute(api, false, params, callback);
    }

    protected void request(String api, boolean withMember, Map<String, String> params, StringCallback callback) {
        execute(api, withMember, params, callback);
    }

    protected void requestWithFlag(String api, boolean withMember, Map<String, String> params, StringCallback callback) {
        execute(api, withMember, params, callback);
    }

    protected void loadData(String api, boolean withMember, Map<String, String> params, StringCallback callback) {
        execute(api, withMember, params, callback);
    }

    protected void postRequest(String api, boolean withMember, Map<String, String> params, StringCallback callback) {
        execute(api, withMember, params, callback);
    }

    protected void postRequest(String api, Map<String, String> params, StringCallback callback) {
        execute(api, false, params, callback);
    }

    protected void post(String api, Map<String, String> params, StringCallback callback) {
        execute(api, false, params, callback);
    }

    protected void post(String api, boolean withMember, Map<String, String> params, StringCallback callback) {
        execute(api, withMember, params, callback);
    }

    protected void sendRequest(String api, boolean withMember, Map<String, String> params, StringCallback callback) {
        execute(api, withMember, params, callback);
    }

    protected void sendSimpleRequest(String api, Map<String, String> params, StringCallback callback) {
        execute(api, false, params, callback);
    }

    protected void sendDefaultRequest(String api, Map<String, String> params, StringCallback callback) {
        execute(api, false, params, callback);
    }

    private void execute(String api, boolean withMember, Map<String, String> params, final StringCallback callback) {
        // FormBody encodes names and values as UTF-8; null values are left out.
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // An entry with a null key is skipped the same way as one with a null value.
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        // These are added after the caller's params, so a params map that already holds iMID or
        // sToken sends that field twice.
        if (withMember) {
            form.add("iMID", UserPrefs.getInstance().getString("iMID"));
            form.add("sToken", UserPrefs.getInstance().getString("sToken"));
        }
        // The api name is appended as it stands, with no encoding, after the fixed /cl_api/
        // segment.
        Request request = new Request.Builder()
                .url(CalriBexApplication.getInstance().getServerUrl() + "/cl_api/" + api)
                .post(form.build())
                .build();
        // enqueue returns at once; both callbacks below run on an OkHttp worker thread, not the
        // main thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // The body is read before the status is checked, and the finally block closes
                    // the response whether the read succeeds or fails.
                    body = response.body().string();
                } catch (IOException e) {
                    deliverError(call, e, callback);
                    return;
                } finally {
                    response.close();
                }
                // The status code is still readable after close; a 404 reaches onError as
                // IOException "HTTP 404", and its body is dropped.
                if (!response.isSuccessful()) {
                    deliverError(call, new IOException("HTTP " + response.code()), callback);
                } else {
                    deliverResponse(call, body, callback);
                }
            }
        });
    }

    private void deliverResponse(final Call call, final String body, final StringCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The cast to Object selects onResponse(Object, int), which by default forwards to
                // onResponse(String, int); the id is always 0.
                callback.onResponse((Object) body, 0);
            }
        });
    }

    private void deliverError(final Call call, final Exception e, final StringCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Transport failures, unreadable bodies and non-2xx codes all arrive here with id
                // 0, and only the exception tells them apart.
                callback.onError(call, e, 0);
            }
        });
    }
}
