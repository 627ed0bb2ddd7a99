/*
 * Share panel that slides up from the bottom: a RelativeLayout that inflates a layout with four
 * share buttons and forwards each click to the ShareListener. The content moves by scrolling this
 * view's contents, not by moving the view. expand and collapse start Scroller animations that
 * computeScroll applies frame by frame, while touch drags call scrollTo directly and, on release
 * while expanded, snap open or closed. The expanded and animating flags gate expand and collapse,
 * and the StatusListener hears onShow or onDismiss after each change.
 */
package co.calribex.webapp.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import co.calribex.webapp.R;
import co.calribex.webapp.common.utils.ScreenUtils;

public class ShareView extends RelativeLayout {

    /**
     * Height of the inflated content, filled in by the runnable posted in init; stays zero until
     * that runnable has run.
     */
    private int contentHeight = 0;

    private int screenHeight;
    private Scroller scroller;
    /**
     * Touch positions in view coordinates: downY from ACTION_DOWN, moveY from the latest move,
     * deltaY their difference, which is negative when dragging up.
     */
    private int downY, moveY, deltaY;
    private boolean expanded = false;
    /**
     * True while the Scroller runs; set when an animation starts and cleared by computeScroll once
     * the Scroller reports it has finished.
     */
    private boolean animating;
    /**
     * When false, this view never intercepts, so touches go straight to the share buttons.
     */
    public boolean interceptEnabled = true;
    public boolean touchEnabled = true;
    /**
     * Milliseconds for each snap, expand and collapse animation.
     */
    private int animDuration = 500;
    public StatusListener statusListener;
    public ShareListener shareListener;


    public ShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShareView(Context context) {
        super(context, null, 0);
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        this.setFocusable(true);

        scroller = new Scroller(context);
        screenHeight = ScreenUtils.getScreenHeight(context);

        // Alpha 0 makes the background fully transparent, so only the inflated content shows.
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        final View content = LayoutInflater.from(context).inflate(R.layout.view_share_app,null);

        final ImageButton shareMomentsButton = (ImageButton) content.findViewById(R.id.btn_share_wechatm);
        final ImageButton shareQQButton = (ImageButton) content.findViewById(R.id.btn_share_qq);
        final ImageButton shareFriendsButton = (ImageButton) content.findViewById(R.id.btn_share_friends);
        final ImageButton shareSinaButton = (ImageButton) content.findViewById(R.id.btn_share_sina);
        shareMomentsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareListener.shareMoments();
            }
        });
        shareQQButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareListener.shareQQ();
            }
        });
        shareFriendsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareListener.shareFriends();
            }
        });
        shareSinaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareListener.shareSina();
            }
        });

        addView(content, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        // The height is read in a posted runnable because the content has not been measured yet at
        // this point.
        content.post(new Runnable() {
            @Override
            public void run() {
                contentHeight = content.getHeight();
            }
        });
        // start hidden below the visible area
        this.scrollTo(0, screenHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!interceptEnabled) return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = true;
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                // While expanded, a down returns true at once, claiming the gesture without
                // passing it to RelativeLayout.
                if (expanded) return result;
                break;

            case MotionEvent.ACTION_MOVE:
                moveY = (int) ev.getY();
                deltaY = moveY - downY;
                // Dragging down while expanded scrolls to minus the drag distance: deltaY 50 gives
                // scrollY -50, shifting the content down 50 pixels.
                if (deltaY > 0) {
                    if (expanded) this.scrollTo(0, -Math.abs(deltaY));
                } else {
                    // Dragging up while collapsed applies only when the space from this view's top
                    // to the screen bottom is at most contentHeight; with contentHeight 300 and
                    // deltaY -40 it scrolls to 340.
                    if (screenHeight - this.getTop() <= contentHeight && !expanded) this.scrollTo(0, Math.abs((contentHeight - deltaY)));
                }
                break;

            case MotionEvent.ACTION_UP:
                if (expanded) {
                    // dragged down past half the content: close, otherwise snap back open
                    if (getScrollY() <= -(contentHeight / 2)) {
                        // The scroll is by -(contentHeight + scrollY), so it ends at
                        // -contentHeight, the closed position.
                        startScrollAnimation(getScrollY(), -(contentHeight + getScrollY()), animDuration);
                        expanded = false;
                    } else {
                        // Scrolling by -scrollY ends at 0, fully open: released at -100 with
                        // contentHeight 300, -100 is above -150, so it animates back by +100.
                        startScrollAnimation(getScrollY(), -getScrollY(), animDuration);
                        expanded = true;
                    }
                }
                // Status is reported on every release, whether or not the state changed.
                notifyStatus();
                break;
        }
        // Every event except a down while expanded also reaches RelativeLayout, whose return value
        // becomes the result.
        result = super.onTouchEvent(ev);
        return result;
    }

    /**
     * Scroller only computes positions; invalidate causes a redraw, which calls computeScroll to
     * apply them.
     */
    private void startScrollAnimation(int startY, int dy, int duration) {
        animating = true;
        scroller.startScroll(0, startY, 0, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset advances the Scroller to the current time; scrollTo applies the
        // position and postInvalidate requests the next frame until it finishes.
        if (scroller.computeScrollOffset()) {
            this.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            animating = true;
        } else {
            animating = false;
        }
        super.computeScroll();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        // Ignored when already open or mid-animation, so repeated calls do not stack animations.
        if (expanded || animating) return;
        // Starts at scrollY -contentHeight, content pushed down by its full height, and moves by
        // +contentHeight to 0, fully visible.
        startScrollAnimation(-contentHeight, contentHeight, animDuration);
        // The flag flips when the animation starts, not when it ends.
        expanded = true;
        notifyStatus();
    }

    public void collapse() {
        if (!expanded || animating) return;
        // The reverse of expand: from 0 by -contentHeight down to the hidden position.
        startScrollAnimation(0, -contentHeight, animDuration);
        expanded = false;
        notifyStatus();
    }

    private void notifyStatus() {
        if (statusListener != null) {
            if (expanded) statusListener.onShow();
            else statusListener.onDismiss();
        }
    }

    public void setOnStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    public void setOnShareListener(ShareListener listener){
        this.shareListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed,l,t,r,b);
    }

    public interface StatusListener {
        void onShow();
        void onDismiss();
    }

    public interface ShareListener{
        void shareMoments();
        void shareQQ();
        void shareFriends();
        void shareSina();
    }
}
