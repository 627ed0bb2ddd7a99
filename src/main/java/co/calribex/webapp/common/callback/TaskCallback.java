package co.calribex.webapp.common.callback;

/**
 * Progress and outcome of a background upload task; all three are called on the main thread.
 */
public interface TaskCallback {

    void onProgress(int progress);

    void onResult(String result);

    void onFailure();
}
