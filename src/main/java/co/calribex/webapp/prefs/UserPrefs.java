package co.calribex.webapp.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import co.calribex.webapp.CalriBexApplication;

/**
 * Data of the logged-in member (login flag, iMID, sToken, profile fields). clear2() erases it all
 * on logout. Kept apart from SystemPrefs, which survives logout.
 */
public class UserPrefs {

    private static UserPrefs instance;
    private final Context context;
    private final SharedPreferences prefs;

    private UserPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    /**
     * One instance per application object (a new application, as in each test run, gets a new one).
     */
    public static synchronized UserPrefs getInstance() {
        if (instance == null || instance.context != CalriBexApplication.getInstance()) {
            instance = new UserPrefs(CalriBexApplication.getInstance());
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

    /**
     * Removes every stored user value, the login flag included.
     */
    public void clear2() {
        prefs.edit().clear().apply();
    }
}
