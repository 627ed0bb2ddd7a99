/*
 * RecyclerView that pauses Glide image requests while a fling settles and resumes them when
 * scrolling stops or a finger drags. It also declines to intercept gestures whose horizontal
 * travel so far exceeds their vertical travel. A scroll listener registered in the constructor
 * drives the Glide calls through the stored context. The touch fields persist across the events of
 * one gesture and are reset on each down.
 */
package co.calribex.webapp.common.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bumptech.glide.Glide;

public class SLoadingRecyclerView extends RecyclerView {

    private Context context;
    private float lastX;
    private float lastY;
    private float totalDx;
    private float totalDy;

    public SLoadingRecyclerView(Context context) {
        this(context, null);
    }

    public SLoadingRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SLoadingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.addOnScrollListener(new LoadingScrollListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts its totals from zero, so travel from an earlier gesture
                // cannot tip the comparison.
                totalDx = totalDy = 0;
                lastX = e.getX();
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = e.getX();
                float curY = e.getY();
                // Absolute step sizes are summed, so back-and-forth motion still counts: moving
                // right 10 then left 10 while moving 3 vertically gives totalDx 20 against totalDy
                // 3, and the gesture is left to the children.
                totalDx += Math.abs(curX - lastX);
                totalDy += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                // mostly horizontal drags are left to the children
                if (totalDx > totalDy) return false;
                break;
        }
        // Down events and moves that are mostly vertical fall through to the normal RecyclerView
        // interception.
        return super.onInterceptTouchEvent(e);
    }

    private class LoadingScrollListener extends OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // 滚动停止
                    Glide.with(context).resumeRequests();
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    // 滚动
                    Glide.with(context).resumeRequests();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    // 手指离开屏幕
                    Glide.with(context).pauseRequests();
                    break;
            }
        }
    }
}
