package com.pgyersdk.update;

import android.app.Activity;

/**
 * Stand-in for the Pgyer update SDK (its update server cannot be reached). The check that
 * register() starts always finds no newer version, so nothing is shown.
 */
public class PgyUpdateManager {

    public static void register(Activity activity) {
    }

    public static void unregister() {
    }
}
