/*
 * Lays out adapter views left to right from firstPosition, shifted by firstLeft, and rebuilds the
 * visible children on every layout pass. Drags and flings never move views directly: they add
 * pixels to scrollDelta and request a layout, and onLayout applies the delta, adds or drops items
 * at both ends and stops at each end. While a fling runs, onLayout reads the scroller and posts
 * another layout, so layout passes drive the animation.
 */
package co.calribex.webapp.common.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontally scrolling list of adapter views. It follows the adapter's data changes, scrolls and
 * flings with the finger and reports taps through the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    // Adapter position of the first child.
    private int firstPosition;
    // Left edge of the first child, relative to the left padding (0 or negative).
    private int firstLeft;
    /**
     * Pixels scrolled since the last layout and not yet applied; positive moves the content to the
     * left.
     */
    private int scrollDelta;
    /**
     * Scroller x at the previous layout, so each pass adds only the fling's new distance.
     */
    private int lastFlingX;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Rect hitRect = new Rect();

    /**
     * A change keeps the scroll position; an invalidation goes back to the first item.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            firstPosition = 0;
            firstLeft = 0;
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scroller.forceFinished(true);
        firstPosition = 0;
        firstLeft = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec whatever its mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Example: AT_MOST 300 with an 80 px first item and 10 px padding top and bottom gives
        // 100; with no items and no exact height the list is 0 px tall.
        if (heightMode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // Without an exact height, the list is as tall as its first item.
            View child = adapter.getView(0, null, this);
            measureItem(child, heightMeasureSpec);
            height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    private void measureItem(View child, int parentHeightSpec) {
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            child.setLayoutParams(lp);
        }
        // A positive fixed width is exact; any other width is measured unconstrained, so the item
        // takes the width it wants.
        int widthSpec = lp.width > 0
                ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = getChildMeasureSpec(parentHeightSpec, getPaddingTop() + getPaddingBottom(), lp.height);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            removeAllViewsInLayout();
            return;
        }
        // A running fling adds its movement since the last pass to the pending scroll.
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            scrollDelta += x - lastFlingX;
            lastFlingX = x;
        }
        int count = adapter.getCount();
        // If the data shrank below the first shown position, the row restarts at the last item.
        if (firstPosition >= count) {
            firstPosition = Math.max(0, count - 1);
            firstLeft = 0;
        }
        int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        // Every pass rebuilds the visible children from the adapter; the adapter's convertView
        // recycling keeps this cheap for the few items a row shows.
        View[] old = new View[getChildCount()];
        // Old children are kept by their offset from oldFirst, so obtain can give each position
        // its previous view to reuse.
        for (int i = 0; i < old.length; i++) old[i] = getChildAt(i);
        int oldFirst = firstPosition;
        removeAllViewsInLayout();

        // Example: firstLeft -30 with a 50 px drag to the left gives -80; a 50 px drag to the
        // right gives +20, a gap the next loop fills.
        firstLeft -= scrollDelta;
        scrollDelta = 0;
        // Moving right: bring in earlier items while there is a gap on the left.
        while (firstLeft > 0 && firstPosition > 0) {
            firstPosition--;
            View child = obtain(firstPosition, oldFirst, old, heightSpec);
            firstLeft -= child.getMeasuredWidth();
        }
        // At the first item any gap is closed by pinning it to the left edge, which also ends a
        // fling.
        if (firstPosition == 0 && firstLeft > 0) {
            firstLeft = 0;
            scroller.forceFinished(true);
        }
        // Moving left: drop items that have gone off the left edge.
        while (firstPosition < count - 1) {
            View child = obtain(firstPosition, oldFirst, old, heightSpec);
            // An item is dropped only if it ends at or left of the edge: firstLeft -120 and width
            // 100 drops it and leaves -20. The loop stops before the last item, so one always
            // stays.
            if (firstLeft + child.getMeasuredWidth() > 0) break;
            firstLeft += child.getMeasuredWidth();
            firstPosition++;
        }

        int x = firstLeft;
        int position = firstPosition;
        while (position < count && x < innerWidth) {
            View child = obtain(position, oldFirst, old, heightSpec);
            addViewInLayout(child, -1, child.getLayoutParams(), true);
            int childLeft = getPaddingLeft() + x;
            int childTop = getPaddingTop();
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            position++;
        }
        // Stop at the right end: the last item may not pass the right edge.
        if (position >= count && x < innerWidth && (firstPosition > 0 || firstLeft < 0)) {
            // The shift fills the gap on the right but never by more than is scrolled off the left
            // (-firstLeft plus the widths before firstPosition). Example: innerWidth 300, x ending
            // at 250, firstLeft -30 after two 100 px items gives min(50, 230) = 50, so firstLeft
            // becomes 20 and the next pass brings item 1 back in.
            int shift = Math.min(innerWidth - x, -firstLeft + sumWidthBefore(firstPosition, oldFirst, old, heightSpec));
            if (shift > 0) {
                firstLeft += shift;
                scroller.forceFinished(true);
                requestLayout();
            }
        }
        if (!scroller.isFinished()) {
            // Each frame of a fling is one layout pass, posted again until the scroller finishes.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private int sumWidthBefore(int position, int oldFirst, View[] old, int heightSpec) {
        int sum = 0;
        // Every item before position is fetched and measured again, so the cost grows with
        // position.
        for (int i = 0; i < position; i++) sum += obtain(i, oldFirst, old, heightSpec).getMeasuredWidth();
        return sum;
    }

    private View obtain(int position, int oldFirst, View[] old, int heightSpec) {
        int index = position - oldFirst;
        View convert = index >= 0 && index < old.length ? old[index] : null;
        View child = adapter.getView(position, convert, this);
        // When the adapter returns a different view it replaces the old one, so a second obtain
        // for the same position in this pass reuses it.
        if (child != convert && convert != null) old[index] = child;
        measureItem(child, heightSpec);
        return child;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every event even when a child handles it, so a drag that
        // starts on a clickable item still scrolls.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
                // Horizontal drags belong to this list, not to the vertical list around it.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // distanceX is the previous x minus the current one, positive when the finger moves
            // left, the same direction as scrollDelta.
            scrollDelta += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastFlingX = 0;
            // The scroller starts at 0 with the velocity negated, so a leftward swipe (negative
            // velocityX) increases x and moves content left like a drag. The bounds are wide, so
            // the list's ends are enforced by onLayout, not by the scroller.
            scroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(hitRect);
                if (hitRect.contains((int) e.getX(), (int) e.getY())) {
                    // Children are added in order from firstPosition, so child i shows position
                    // firstPosition + i; hit rects are in this view's coordinates, as the event
                    // is.
                    int position = firstPosition + i;
                    performItemClick(child, position, adapter.getItemId(position));
                    return true;
                }
            }
            return false;
        }
    }
}
