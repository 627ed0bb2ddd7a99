/*
 * Draws a switch from a single value, thumbFraction, which onDraw uses both to place the thumb and
 * to blend the back from the off colour to the on colour. setChecked, reached through the
 * inherited toggle on a tap, either sets that value at once or animates it toward 0 or 1 with a
 * ValueAnimator, redrawing on each frame. Colours and thumb size come from the SwitchButton styled
 * attributes, with built-in defaults. onMeasure derives the whole size from the thumb size.
 */
package co.calribex.webapp.common.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import co.calribex.webapp.R;

/**
 * On/off switch: a round thumb sliding over a rounded back. Tapping toggles it, and the inherited
 * OnCheckedChangeListener reports every change. The thumb slides over animationDuration ms.
 */
public class SwitchButton extends CompoundButton {

    private int backColorOn;
    private int backColorOff;
    private int thumbColor;
    private PointF thumbSize;
    /**
     * Milliseconds; zero or less makes every change jump without animating.
     */
    private long animationDuration = 250;

    // 0 = thumb at the off (left) end, 1 = at the on (right) end
    private float thumbFraction;
    /**
     * The running slide, if any; it is cancelled before a new one starts, so two animators never
     * write thumbFraction at once.
     */
    private ValueAnimator animator;

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF backRect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        // defStyle is passed as the default style attribute; attributes absent from the XML fall
        // back to the defaults below.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton, defStyle, 0);
        backColorOn = ta.getColor(R.styleable.SwitchButton_sb_backColorOn, 0xff80c469);
        backColorOff = ta.getColor(R.styleable.SwitchButton_sb_backColorOff, 0xffe3e3e3);
        thumbColor = ta.getColor(R.styleable.SwitchButton_sb_thumbColor, Color.WHITE);
        // 25 dp by default, e.g. 75 px at density 3; the thumb is square.
        float thumb = ta.getDimension(R.styleable.SwitchButton_sb_thumbSize, 25 * density);
        ta.recycle();
        thumbSize = new PointF(thumb, thumb);
        thumbPaint.setColor(thumbColor);
        // A soft shadow one dp wide, offset half a dp downward.
        thumbPaint.setShadowLayer(density, 0, density / 2, 0x40000000);
        // CompoundButton toggles on click, so being clickable is what makes a tap flip the switch.
        setClickable(true);
        // Matches the starting state without animation, since a setChecked call made during super
        // construction returned before it could set thumbFraction.
        thumbFraction = isChecked() ? 1f : 0f;
    }

    public void setThumbSize(PointF sizePx) {
        // Copied so later changes to the caller's PointF do not change the size; a new size needs
        // both a new measure and a redraw.
        this.thumbSize = new PointF(sizePx.x, sizePx.y);
        requestLayout();
        invalidate();
    }

    public void setAnimationDuration(long ms) {
        this.animationDuration = ms;
    }

    @Override
    public void setChecked(boolean checked) {
        // Compared before super updates the state, so setting the current state again jumps
        // instead of animating.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // The super constructor may call this before the fields exist.
        if (thumbSize == null) return;
        float target = checked ? 1f : 0f;
        if (animator != null) animator.cancel();
        // Jumps straight to the end when nothing changed, animation is off, or the view is not
        // attached yet, e.g. when the state is set before the view is shown.
        if (!changed || animationDuration <= 0 || !isAttachedToWindow()) {
            thumbFraction = target;
            invalidate();
            return;
        }
        // Starts from the current fraction, not from 0 or 1, so reversing mid-slide goes back
        // smoothly from where the thumb is.
        animator = ValueAnimator.ofFloat(thumbFraction, target);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The back is two thumbs wide and one thumb high, plus padding.
        int w = (int) (thumbSize.x * 2) + getPaddingLeft() + getPaddingRight();
        int h = (int) thumbSize.y + getPaddingTop() + getPaddingBottom();
        // resolveSize honours the parent's spec: an EXACTLY spec replaces w or h, and an AT_MOST
        // spec caps them.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float h = bottom - top;
        backRect.set(left, top, right, bottom);
        // Halfway through a slide (fraction 0.5), the back is the mean of the two colours, channel
        // by channel.
        backPaint.setColor(blend(backColorOff, backColorOn, thumbFraction));
        canvas.drawRoundRect(backRect, h / 2, h / 2, backPaint);

        // The radius follows the thumb size, but it is capped at half the back height and reduced
        // by one pixel so the thumb sits inside the back's edge.
        float r = Math.min(thumbSize.x, thumbSize.y) / 2;
        r = Math.min(r, h / 2) - 1;
        // The thumb centre runs between points half a height in from each end, so at either end it
        // sits centred in the rounded cap.
        float startX = left + h / 2;
        float endX = right - h / 2;
        canvas.drawCircle(startX + (endX - startX) * thumbFraction, top + h / 2, r, thumbPaint);
    }

    /**
     * Linear interpolation of each ARGB channel; e.g. red from 0xe3 (off) to 0x80 (on) at f = 0.5
     * gives 227 - 49.5 = 177.5, truncated to 0xb1.
     */
    private static int blend(int from, int to, float f) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        return Color.argb(a, r, g, b);
    }
}
