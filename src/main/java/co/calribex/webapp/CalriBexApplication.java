package co.calribex.webapp;

import android.app.Application;

/**
 * The application object; it gives context-free code (prefs, models) the global context and the
 * server URL setting.
 */
public class CalriBexApplication extends Application {

    private static CalriBexApplication instance;

    public static CalriBexApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Name of the app's folder under the storage directory.
     */
    public String getAppFolderName() {
        return "CalriBex";
    }

    /**
     * Base URL of the server (R.string.server_url), without a trailing slash.
     */
    public String getServerUrl() {
        return getString(R.string.server_url);
    }
}
