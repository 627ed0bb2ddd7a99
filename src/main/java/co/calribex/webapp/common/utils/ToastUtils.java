package co.calribex.webapp.common.utils;

import android.widget.Toast;

import co.calribex.webapp.CalriBexApplication;

/**
 * Toasts shown on the application context, for callers without a Context.
 */
public class ToastUtils {

    public static void showShortRes(int stringResId) {
        Toast.makeText(CalriBexApplication.getInstance(), stringResId, Toast.LENGTH_SHORT).show();
    }
}
