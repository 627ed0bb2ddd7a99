/*
 * Draws the items as a vertical wheel positioned by the float offset, with item i in the middle
 * when offset is i * itemHeight. Drags change offset directly; flings, snaps and taps start the
 * Scroller, and scrollTask copies its position into offset each frame. Each movement that
 * completes ends in settle, which rounds offset to the nearest item, sets value and notifies only
 * if the item changed. setValue and onSizeChanged go the other way, placing offset from value.
 */
package co.calribex.webapp.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import co.calribex.webapp.R;

/**
 * Vertical wheel of text items. The value is the 0-based index of the item in the middle. Dragging
 * or flinging turns the wheel; when it settles on an item the value changes and the value listener
 * is told.
 */
public class NumberPickerView extends View {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    public static final int SCROLL_STATE_FLING = 2;

    public interface OnPickerScrollListener {
        void onScrollStateChange(NumberPickerView picker, int scrollState);
    }

    public interface OnPickerValueChangedListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private String[] displayedValues;
    private int value;
    private int showCount;
    private int textColorNormal;
    private int textColorSelected;
    private float textSizeNormal;
    private float textSizeSelected;
    private int dividerColor;

    /**
     * Height of one row in px, derived from the view's height; 0 until the first size change.
     */
    private int itemHeight;
    // Offset of the wheel in px: item i sits in the middle when offset == i * itemHeight.
    private float offset;
    /**
     * Y of the previous move event, for the drag delta; downY is where the finger went down, for
     * the touch slop.
     */
    private float lastY;
    private float downY;
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * True while a finger is down; scrollTask then leaves the ending to the touch's own up or
     * cancel.
     */
    private boolean touching;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();

    private OnPickerScrollListener scrollListener;
    private OnPickerValueChangedListener valueChangedListener;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerView, defStyle, 0);
        // At least 1, since the row height divides by it.
        showCount = Math.max(1, ta.getInt(R.styleable.NumberPickerView_npv_showCount, 3));
        textColorNormal = ta.getColor(R.styleable.NumberPickerView_npv_textColorNormal, 0xff999999);
        textColorSelected = ta.getColor(R.styleable.NumberPickerView_npv_textColorSelected, 0xff464646);
        // Default sizes are 14 and 16 sp, converted with the scaled density.
        textSizeNormal = ta.getDimension(R.styleable.NumberPickerView_npv_textSizeNormal, 14 * scaled);
        textSizeSelected = ta.getDimension(R.styleable.NumberPickerView_npv_textSizeSelected, 16 * scaled);
        // Fully transparent by default, which onDraw treats as no dividers.
        dividerColor = ta.getColor(R.styleable.NumberPickerView_npv_dividerColor, 0x00000000);
        int valuesRes = ta.getResourceId(R.styleable.NumberPickerView_npv_displayedValues, 0);
        ta.recycle();
        if (valuesRes != 0) {
            displayedValues = getResources().getStringArray(valuesRes);
        }

        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        textPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(dividerColor);
    }

    public void setOnScrollListener(OnPickerScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setOnValueChangedListener(OnPickerValueChangedListener listener) {
        this.valueChangedListener = listener;
    }

    public int getValue() {
        return value;
    }

    public int getMinValue() {
        return 0;
    }

    public int getMaxValue() {
        return displayedValues == null ? 0 : Math.max(0, displayedValues.length - 1);
    }

    /**
     * Moves to the given item without notifying the value listener; out-of-range values are
     * clamped.
     */
    public void setValue(int value) {
        scroller.forceFinished(true);
        this.value = Math.max(getMinValue(), Math.min(value, getMaxValue()));
        // Before the first size change itemHeight is 0, so offset stays 0 until onSizeChanged
        // places it from value. Example: with 5 items, setValue(7) gives value 4.
        offset = this.value * itemHeight;
        invalidate();
    }

    /**
     * The text of the item in the middle, exactly as displayed; "" when there are no items.
     */
    public String getContentByCurrValue() {
        if (displayedValues == null || displayedValues.length == 0) return "";
        // value is always in range because setValue and settle clamp it to the current items.
        return displayedValues[value];
    }

    /**
     * Replaces the items and goes back to the first one.
     */
    public void refreshDisplayedValues(String[] values) {
        this.displayedValues = values;
        setValue(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(textSizeSelected);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // One row is twice the height of the selected-size font: text 20 px high gives 40 px rows,
        // and showCount 3 asks for 120 px plus padding.
        int line = (int) ((fm.descent - fm.ascent) * 2);
        float maxText = 0;
        if (displayedValues != null) {
            for (String s : displayedValues) maxText = Math.max(maxText, textPaint.measureText(s));
        }
        int w = (int) maxText + getPaddingLeft() + getPaddingRight();
        int h = line * showCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: height 130 with 5 px padding top and bottom and showCount 3 gives 40 px rows;
        // the minimum of 1 keeps later divisions by it defined. Recomputing offset keeps the
        // current value in the middle after a resize.
        itemHeight = Math.max(1, (h - getPaddingTop() - getPaddingBottom()) / showCount);
        scroller.forceFinished(true);
        offset = value * itemHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (displayedValues == null || displayedValues.length == 0 || itemHeight <= 0) return;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // Only the rows in view plus one each side are drawn: offset 100, rows 40 and showCount 3
        // give items 0 to 5, capped by the item count.
        int first = Math.max(0, (int) Math.floor(offset / itemHeight) - showCount / 2 - 1);
        int last = Math.min(displayedValues.length - 1, (int) Math.ceil(offset / itemHeight) + showCount / 2 + 1);
        for (int i = first; i <= last; i++) {
            float y = centerY + i * itemHeight - offset;
            // 1 in the middle, 0 one item or more away
            float nearness = Math.max(0f, 1f - Math.abs(y - centerY) / itemHeight);
            // Size blends between the two: 20 px from the centre with 40 px rows gives nearness
            // 0.5, so size 15 for 14 and 16, in the normal colour since 0.5 is not above half.
            textPaint.setTextSize(textSizeNormal + (textSizeSelected - textSizeNormal) * nearness);
            textPaint.setColor(nearness > 0.5f ? textColorSelected : textColorNormal);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(displayedValues[i], centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
        if (dividerColor != 0) {
            // The dividers frame the middle row, half a row above and below the centre.
            canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, dividerPaint);
            canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, dividerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items or no size, the touch is not consumed and the view gets no further events
        // of it.
        if (displayedValues == null || displayedValues.length == 0 || itemHeight <= 0) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                touching = true;
                downY = lastY = y;
                // Keeps a scrolling parent from taking the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only once the finger has moved more than the touch slop from where
                // it went down; smaller movements can end as a tap.
                if (scrollState != SCROLL_STATE_TOUCH_SCROLL && Math.abs(y - downY) > touchSlop) {
                    setScrollState(SCROLL_STATE_TOUCH_SCROLL);
                }
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    // Moving the finger up (y falling) increases offset and brings later items to
                    // the middle; offset stays between the first and last item.
                    offset = clampOffset(offset + lastY - y);
                    invalidate();
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL && Math.abs(velocity) > minFlingVelocity) {
                    setScrollState(SCROLL_STATE_FLING);
                    // The fling runs on offset with the velocity negated, so an upward fling of
                    // -3000 px/s moves towards later items; it stops at the first and last item.
                    scroller.fling(0, (int) offset, 0, -velocity, 0, 0, 0, getMaxValue() * itemHeight);
                    startScrollTask();
                } else if (scrollState != SCROLL_STATE_IDLE) {
                    snap();
                } else {
                    // A tap above or below the middle moves one item that way.
                    float centerY = getHeight() / 2f;
                    // Example: height 120 and 40 px rows put the middle row at 40..80; a tap at y
                    // 30 steps back one item, at y 90 forward one, inside it nothing.
                    int step = y < centerY - itemHeight / 2f ? -1 : (y > centerY + itemHeight / 2f ? 1 : 0);
                    if (step != 0) {
                        int target = Math.max(0, Math.min(Math.round(offset / itemHeight) + step, getMaxValue()));
                        scroller.startScroll(0, (int) offset, 0, (int) (target * itemHeight - offset), 200);
                        startScrollTask();
                    }
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                snap();
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    /**
     * Runs once per animation frame while the wheel moves on its own (fling or snap).
     */
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                offset = clampOffset(scroller.getCurrY());
                invalidate();
                if (!scroller.isFinished()) {
                    postOnAnimation(this);
                    return;
                }
            }
            if (touching || itemHeight <= 0) return;
            // Scrolling has ended: settle on the nearest item.
            if (Math.abs(offset - Math.round(offset / itemHeight) * itemHeight) > 0.5f) {
                snap();
                return;
            }
            settle();
        }
    };

    private void startScrollTask() {
        // Removing first keeps one copy of the task per frame when a new scroll starts while one
        // is running.
        removeCallbacks(scrollTask);
        postOnAnimation(scrollTask);
    }

    private void snap() {
        int target = Math.round(offset / itemHeight);
        target = Math.max(0, Math.min(target, getMaxValue()));
        // dy is truncated toward zero, so less than 1 px off (offset 80.3, rows 40) counts as 0
        // and settles at once.
        int dy = (int) (target * itemHeight - offset);
        if (dy == 0) {
            offset = target * itemHeight;
            settle();
        } else {
            scroller.startScroll(0, (int) offset, 0, dy, 200);
            startScrollTask();
        }
    }

    private void settle() {
        int newVal = itemHeight > 0 ? Math.max(0, Math.min(Math.round(offset / itemHeight), getMaxValue())) : value;
        offset = newVal * itemHeight;
        int oldVal = value;
        value = newVal;
        // The scroll listener hears idle before the value listener hears the new value; settling
        // back on the same item sends no value callback.
        setScrollState(SCROLL_STATE_IDLE);
        if (oldVal != newVal && valueChangedListener != null) {
            valueChangedListener.onValueChange(this, oldVal, newVal);
        }
    }

    private void setScrollState(int state) {
        if (scrollState == state) return;
        scrollState = state;
        if (scrollListener != null) scrollListener.onScrollStateChange(this, state);
    }

    private float clampOffset(float o) {
        // Offset runs from 0 (first item) to getMaxValue() * itemHeight (last item).
        return Math.max(0, Math.min(o, getMaxValue() * itemHeight));
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
