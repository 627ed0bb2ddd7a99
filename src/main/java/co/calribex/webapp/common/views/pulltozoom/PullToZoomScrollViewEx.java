/*
 * Builds its single scroll child in the constructor: a vertical LinearLayout holding a FrameLayout
 * header (zoom view below, header view on top) followed by the content view, with each part left
 * out when its attribute is absent. Touch handling tracks the vertical drag from the last
 * ACTION_DOWN. While the scroll position is zero and the drag goes down, the header's layout
 * height is set to its rest height plus half the drag, and on release springBack animates it back.
 * headerHeight is the shared rest height, set by setHeaderLayoutParams or captured from the header
 * when the first pull begins. onScrollChanged drives the parallax offset and the optional
 * listener.
 */
package co.calribex.webapp.common.views.pulltozoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import co.calribex.webapp.R;

/**
 * Vertical scroll view with a header (the zoom view, optionally covered by a header view) above a
 * content view, all three inflated from the layouts named by the ptz_zoomView, ptz_headerView and
 * ptz_contentView attributes. Pulling down at the top stretches the header (拉伸缩放) and it springs
 * back on release; while scrolling, the header moves at half speed when parallax is on.
 */
public class PullToZoomScrollViewEx extends ScrollView {

    /**
     * Receives each scroll position, plus a bottom signal when the scroll reaches the end of the
     * content.
     */
    public interface ScrollListener {
        void onScrollChanged(int scrollY);

        void onScrollBottom(boolean isBottom);
    }

    private LinearLayout rootContainer;
    private FrameLayout headerContainer;
    private View zoomView;
    private View headerView;
    private View contentView;

    private boolean parallax = true;
    /**
     * Rest height of the header in pixels; 0 until set or captured on the first pull.
     */
    private int headerHeight;
    /**
     * Y of the last ACTION_DOWN. It is recorded in both the intercept and touch paths because a
     * child may consume the down event, and then onTouchEvent never sees it.
     */
    private float startY;
    /**
     * True while a pull-to-zoom drag owns the gesture; cleared on release, or when the finger
     * comes back to or above its start.
     */
    private boolean zooming;
    private ValueAnimator resetAnimator;
    private ScrollListener scrollListener;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PullToZoomScrollViewEx, defStyle, 0);
        int zoomRes = ta.getResourceId(R.styleable.PullToZoomScrollViewEx_ptz_zoomView, 0);
        int headerRes = ta.getResourceId(R.styleable.PullToZoomScrollViewEx_ptz_headerView, 0);
        int contentRes = ta.getResourceId(R.styleable.PullToZoomScrollViewEx_ptz_contentView, 0);
        ta.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        rootContainer = new LinearLayout(context);
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        if (zoomRes != 0) {
            zoomView = inflater.inflate(zoomRes, headerContainer, false);
            // Fills the header, so it stretches when the header grows.
            headerContainer.addView(zoomView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (headerRes != 0) {
            headerView = inflater.inflate(headerRes, headerContainer, false);
            // Added after the zoom view, so it is drawn over it; it keeps the layout params from
            // its own layout.
            headerContainer.addView(headerView);
        }
        rootContainer.addView(headerContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (contentRes != 0) {
            contentView = inflater.inflate(contentRes, rootContainer, false);
            rootContainer.addView(contentView);
        }
        // ScrollView takes one child, so the whole stack scrolls as one.
        addView(rootContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public View getZoomView() {
        return zoomView;
    }

    public View getContentView() {
        return contentView;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setParallax(boolean parallax) {
        this.parallax = parallax;
    }

    /**
     * Sets the header size at rest; pulling stretches it from this height.
     */
    public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
        headerContainer.setLayoutParams(params);
        // If params.height is MATCH_PARENT or WRAP_CONTENT (negative), this sets no usable rest
        // height, and the first pull measures the header instead.
        headerHeight = params.height;
    }

    public void setScrollViewListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Negative t is skipped. E.g. scrolled 200 px: the header's content is scrolled to -100,
        // shifting it down 100 px inside the header, so on screen it rises only 100 px.
        if (parallax && t >= 0) {
            // The header content moves up at half the scroll speed.
            headerContainer.scrollTo(0, -t / 2);
        }
        if (scrollListener != null) {
            scrollListener.onScrollChanged(t);
            View child = getChildAt(0);
            // Bottom is reached when the scroll plus the visible height inside the padding covers
            // the child's height; e.g. a 1000 px view with no padding over a 3000 px child reports
            // it at t = 2000. It fires only when t actually changed.
            if (child != null && t != oldt
                    && t + getHeight() - getPaddingTop() - getPaddingBottom() >= child.getMeasuredHeight()) {
                scrollListener.onScrollBottom(true);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - startY;
                // Zooming starts only with the view at its top. Once zooming, it continues even if
                // dy drops to zero or below, so the header can shrink back during the same drag.
                if (getScrollY() == 0 && (dy > 0 || zooming)) {
                    if (!zooming) {
                        // Stops a running spring-back so it does not fight the new drag.
                        if (resetAnimator != null) resetAnimator.cancel();
                        // The rest height is captured once, before the header has been stretched.
                        if (headerHeight <= 0) headerHeight = headerContainer.getHeight();
                        zooming = true;
                    }
                    // The header grows by half the pull distance.
                    setHeaderHeight(headerHeight + (int) Math.max(0, dy / 2));
                    // Returning true consumes the move so ScrollView does not scroll as well. Once
                    // dy is zero or below, the height is back at rest and the zoom ends, passing
                    // the event on. E.g. rest 300 px and a finger 120 px below its start give 360
                    // px.
                    if (dy > 0) return true;
                    zooming = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release after zooming springs the header back and is consumed, so ScrollView
                // starts no fling.
                if (zooming) {
                    zooming = false;
                    springBack();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void springBack() {
        // The current stretched height; there is nothing to animate when it is at or below rest.
        int from = headerContainer.getLayoutParams().height;
        if (from <= headerHeight) return;
        resetAnimator = ValueAnimator.ofInt(from, headerHeight);
        // Runs 200 ms from the current height to rest, setting the layout height on each frame.
        resetAnimator.setDuration(200);
        resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((int) animation.getAnimatedValue());
            }
        });
        resetAnimator.start();
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        // Skips a layout pass when the height is unchanged, as on each move that leaves the header
        // at rest.
        if (lp.height == height) return;
        lp.height = height;
        headerContainer.setLayoutParams(lp);
    }
}
