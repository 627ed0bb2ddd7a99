/*
 * Wraps one private SharedPreferences file for its subclasses. Reads fall back to a default, and
 * each put writes one key through its own editor.
 */
package co.calribex.webapp.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences store of the app: UserPrefs and SystemPrefs each keep their own.
 */
public abstract class Prefs {

    final Context context;
    final SharedPreferences prefs;

    Prefs(Context context, String name) {
        this.context = context;
        // The name picks the file, so subclasses with different names never share keys.
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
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
        // apply() updates memory at once and writes the disk in the background, so a read right
        // after sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
