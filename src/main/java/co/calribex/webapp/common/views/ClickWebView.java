/*
 * WebView that performs a click on every finger lift and, on destroy, detaches and shuts itself
 * down before releasing the WebView.
 */
package co.calribex.webapp.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

public class ClickWebView  extends WebView {

    public ClickWebView(Context context) {
        super(context);
    }

    public ClickWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public ClickWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs before the normal touch handling, so an OnClickListener on this view fires on each
        // release, including at the end of a scroll.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void destroy() {
        // Teardown order: leave the parent, stop loading, turn off JavaScript, clear history and
        // children, then super.destroy, after which the view must not be used.
        ViewParent parent = this.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(this);
        }
        stopLoading();
        getSettings().setJavaScriptEnabled(false);
        clearHistory();
        removeAllViews();

        super.destroy();
    }
}
