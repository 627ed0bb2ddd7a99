package co.calribex.webapp.prefs;

import co.calribex.webapp.CalriBexApplication;

/**
 * Device and app settings (guide shown, location, city, notifications). Not touched by logout.
 */
public class SystemPrefs extends Prefs {

    private static SystemPrefs instance;

    private SystemPrefs() {
        super(CalriBexApplication.getInstance(), "system_prefs");
    }

    /**
     * One instance per application object (a new application, as in each test run, gets a new one).
     */
    public static synchronized SystemPrefs getInstance() {
        if (instance == null || instance.context != CalriBexApplication.getInstance()) {
            instance = new SystemPrefs();
        }
        return instance;
    }
}
