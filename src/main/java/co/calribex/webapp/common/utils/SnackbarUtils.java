package co.calribex.webapp.common.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short coloured message bars across the bottom of the screen. Built on Toast, as the app has no
 * design library; call show() on the result.
 */
public class SnackbarUtils {

    /**
     * @param anchor any view of the screen; it supplies the Context
     */
    public static Toast make(View anchor, String text, int textColor, int backgroundColor) {
        Context context = anchor.getContext();
        TextView bar = new TextView(context);
        bar.setText(text);
        bar.setTextColor(textColor);
        bar.setBackgroundColor(backgroundColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(ScreenUtils.dp2px(context, 24), ScreenUtils.dp2px(context, 14),
                ScreenUtils.dp2px(context, 24), ScreenUtils.dp2px(context, 14));
        Toast toast = new Toast(context);
        toast.setView(bar);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        return toast;
    }

    public static Toast makeSnackbar(View anchor, String text, int textColor, int backgroundColor) {
        return make(anchor, text, textColor, backgroundColor);
    }
}
