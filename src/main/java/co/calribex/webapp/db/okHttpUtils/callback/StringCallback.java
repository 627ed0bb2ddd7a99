package co.calribex.webapp.db.okHttpUtils.callback;

import okhttp3.Call;

/**
 * Receives a response body as a String on the main thread. BaseModel delivers through
 * onResponse(Object, int), which by default hands the body on to onResponse(String, int), so a
 * subclass overrides whichever of the two it prefers.
 */
public abstract class StringCallback {

    public void onResponse(String response, int id) {
    }

    public void onResponse(Object response, int id) {
        onResponse((String) response, id);
    }

    public abstract void onError(Call call, Exception e, int id);
}
