package co.calribex.webapp.prefs;

import co.calribex.webapp.CalriBexApplication;

/**
 * Data of the logged-in member (login flag, iMID, sToken, profile fields). clear() erases it all
 * on logout. Kept apart from SystemPrefs, which survives logout.
 */
public class UserPrefs extends Prefs {

    private static UserPrefs instance;

    private UserPrefs() {
        super(CalriBexApplication.getInstance(), "user_prefs");
    }

    /**
     * One instance per application object (a new application, as in each test run, gets a new one).
     */
    public static synchronized UserPrefs getInstance() {
        if (instance == null || instance.context != CalriBexApplication.getInstance()) {
            instance = new UserPrefs();
        }
        return instance;
    }

    /**
     * Removes every stored user value, the login flag included.
     */
    public void clear() {
        prefs.edit().clear().apply();
    }
}
