package co.calribex.webapp.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import co.calribex.webapp.CalriBexApplication;

/**
 * Device and app settings (guide shown, location, city, notifications). Not touched by logout.
 */
public class SystemPrefs {

    private static SystemPrefs instance;
    private final Context context;
    private final SharedPreferences prefs;

    private SystemPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("system_prefs", Context.MODE_PRIVATE);
    }

    /**
     * One instance per application object (a new application, as in each test run, gets a new one).
     */
    public static synchronized SystemPrefs getInstance() {
        if (instance == null || instance.context != CalriBexApplication.getInstance()) {
            instance = new SystemPrefs(CalriBexApplication.getInstance());
        }
        return instance;
    }

    /**
     * Returns "" for a missing key.
     */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
