/*
 * Custom view that draws a status ring in four phases, with onDraw picking the drawing from state.
 * setProgress draws a growing arc; runProgress counts progress from 0 to 100 on a background
 * thread and then posts the ring animation, which switches to LOADING and draws a check mark along
 * a path inside a full circle. showSuccess posts the upper animation, which draws two vertical
 * strokes in the success color and, when it ends, starts the shake animation that rocks that
 * drawing about the center. All geometry is built in onSizeChanged from the width alone.
 */
package co.calribex.webapp.common.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import co.calribex.webapp.R;

public class StatusView extends View {

    /**
     * One of the four constants below; set to INITIALIZE by setProgress at zero and to the other
     * phases by the animator listeners.
     */
    private int state;

    private int width;

    private int center;

    /**
     * Capped at 100 by setProgress; values below zero are stored as given.
     */
    private int progress;

    private static final int INITIALIZE = 0;
    private static final int LOADING = 1;
    private static final int UPPER = 2;
    private static final int SHAKE = 3;

    private int color = Color.BLACK;
    private float strokeWidth = 5f;

    private Paint ringPaint;
    private Paint checkPaint;
    private Paint successPaint;
    private RectF arcBounds;

    private Path checkPath;
    private PathMeasure checkMeasure;

    private ValueAnimator ringAnimator;
    /**
     * Fraction of the check path drawn, 0 to 1, fed by ringAnimator.
     */
    private float ringFraction;

    private Path upperPath;
    private Path lowerPath;

    private PathMeasure upperMeasure;
    private PathMeasure lowerMeasure;

    private ValueAnimator upperAnimator;
    /**
     * Fraction of both vertical strokes drawn, 0 to 1, fed by upperAnimator.
     */
    private float upperFraction;

    private ValueAnimator shakeAnimator;
    /**
     * Current shake keyframe value between -1 and 1.
     */
    private float shakeFraction;
    private float startAngle = 0;
    /**
     * Tilt in degrees when shakeFraction reaches -1 or 1.
     */
    private int shakeDegrees = 20;

    public StatusView(Context context) {
        this(context,null);
    }

    public StatusView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public StatusView(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StatusView, defStyleAttr, 0);
        // Only attributes present in the XML are visited, so a missing color or stroke width keeps
        // the field's default, the same as the defaults below.
        final int n = ta.getIndexCount();
        for (int i = 0; i < n; i++) {
            final int attr = ta.getIndex(i);
            switch (attr) {
                case R.styleable.StatusView_sv_color:
                    color = ta.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.StatusView_sv_strokeWidth:
                    strokeWidth = ta.getDimension(attr, 5f);
                    break;

            }
        }
        // The TypedArray must be recycled once read.
        ta.recycle();

        // The paints read color and strokeWidth, so they are built only after the attributes are
        // applied.
        initPaintsAndAnimators();
    }

    private void initPaintsAndAnimators() {
        this.ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        this.ringPaint.setColor(color);
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.ringPaint.setStrokeWidth(strokeWidth);

        this.checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        this.checkPaint.setColor(color);
        this.checkPaint.setStyle(Paint.Style.STROKE);
        this.checkPaint.setStrokeWidth(strokeWidth);

        this.successPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // The success paint uses a fixed color resource whatever sv_color is set to.
        this.successPaint.setColor(getResources().getColor(R.color.cl_80c469));
        this.successPaint.setStyle(Paint.Style.STROKE);
        this.successPaint.setStrokeWidth(strokeWidth);

        // Each phase animator runs 0 to 1 over 500 ms; its start listener sets state so onDraw
        // switches drawing from the first frame.
        this.ringAnimator = ValueAnimator.ofFloat(0f, 1f);
        this.ringAnimator.setDuration(500);
        this.ringAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        this.ringAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                state = LOADING;
            }
        });
        this.ringAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ringFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        this.upperAnimator = ValueAnimator.ofFloat(0f,1f);
        this.upperAnimator.setDuration(500);
        this.upperAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        this.upperAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                state = UPPER;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Chains the shake straight after the strokes finish; state stays SHAKE
                // afterwards, so the final frame keeps drawing.
                state = SHAKE;
                shakeAnimator.start();
            }
        });
        this.upperAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                upperFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        // Keyframes swing left, center, right, center twice within 1000 ms; ending on 0 leaves the
        // drawing upright.
        this.shakeAnimator = ValueAnimator.ofFloat(-1f,0f,1f,0f,-1f,0f,1f,0f);
        shakeAnimator.setDuration(1000);
        shakeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        shakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shakeFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (this.state) {
            case INITIALIZE:
                // f is progress as a fraction: at 0 the arc starts at -90 degrees and sweeps -60;
                // at 100 it starts at -360 and sweeps -360, a full ring; at 50 it starts at -225
                // and sweeps -210.
                final float f = 1f * this.progress / 100;
                canvas.drawArc(arcBounds,-90 - 270 * f,-(60 + 300 * f),false,this.ringPaint);
                break;
            case LOADING:
                drawProgress(canvas);
                break;
            case UPPER:
                drawUpper(canvas);
                break;
            case SHAKE:
                drawShake(canvas);
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.width = w;
        this.center = this.width / 2;

        // Half the width minus the stroke keeps the stroke inside the view: width 200 and stroke 5
        // give center 100, radius 95 and bounds 5 to 195 on both axes. Both axes use the width's
        // center, so the ring assumes a square view.
        final int ringRadius = (int) (this.center - this.strokeWidth);
        this.arcBounds = new RectF(this.center - ringRadius,this.center - ringRadius,this.center + ringRadius,this.center + ringRadius);

        this.checkPath = new Path();
        // The check points scale with ringRadius and are measured from the view's top-left corner;
        // radius 95 gives (57, 114), (95, 142.5), (152, 76).
        checkPath.moveTo(ringRadius * 0.6f, ringRadius * 1.2f);
        checkPath.lineTo(ringRadius, ringRadius * 1.5f);
        checkPath.lineTo(ringRadius * 1.6f, ringRadius * 0.8f);
        this.checkMeasure = new PathMeasure(checkPath, false);

        this.upperPath = new Path();
        this.lowerPath = new Path();
        // With center 100 the upper stroke runs from y 30 down to 130 and the lower one from y 170
        // up to 150, both on the vertical center line.
        this.upperPath.moveTo(this.center,this.center * 0.3f);
        this.upperPath.lineTo(this.center,this.center * 1.3f);
        this.lowerPath.moveTo(this.center,this.center * 1.7f);
        this.lowerPath.lineTo(this.center,this.center * 1.5f);
        // The paths are measured open, so each length is just its line.
        this.upperMeasure = new PathMeasure(this.upperPath,false);
        this.lowerMeasure = new PathMeasure(this.lowerPath,false);
    }

    public void setProgress(int value) {
        this.progress = Math.min(value,100);
        postInvalidate();
        // Only zero resets the phase, so each runProgress call returns the view to the arc
        // drawing.
        if (this.progress == 0) this.state = INITIALIZE;
    }

    public int getProgress() {
        return progress;
    }

    public void runProgress() {
        // Runs off the UI thread: setProgress uses postInvalidate, and the ring animation is
        // posted back to the view's thread.
        new Thread() {
            public void run() {
                setProgress(0);
                // About 100 steps of 10 ms, roughly one second, before the ring animation starts.
                while (getProgress() < 100) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop keeps counting.
                        e.printStackTrace();
                    }
                    setProgress(getProgress()+1);
                }

                startRingAnimation();

            }
        }.start();
    }

    public void showSuccess(){
        startUpperAnimation();
    }

    private void drawProgress(Canvas canvas) {
        final Path path = new Path();
        // Copies the check path from its start up to ringFraction of its length, so the mark
        // appears to be drawn stroke by stroke.
        this.checkMeasure.getSegment(0, this.ringFraction * this.checkMeasure.getLength(), path, true);
        // A zero-length rLineTo gives the segment an operation so it still renders on older
        // hardware-accelerated canvases.
        path.rLineTo(0.0F, 0.0F);
        canvas.drawPath(path, this.checkPaint);
        canvas.drawArc(this.arcBounds,0,360,false,this.checkPaint);
    }

    private void drawUpper(Canvas canvas) {
        final Path upperPath = new Path();
        // Both strokes grow by the same fraction, so they finish together though the lower one is
        // a fifth as long.
        this.upperMeasure.getSegment(0, this.upperFraction * this.upperMeasure.getLength(), upperPath, true);
        upperPath.rLineTo(0.0F, 0.0F);

        final Path lowerPath = new Path();
        this.lowerMeasure.getSegment(0, this.upperFraction * this.lowerMeasure.getLength(), lowerPath, true);
        lowerPath.rLineTo(0.0F, 0.0F);

        canvas.drawPath(upperPath,this.successPaint);
        canvas.drawPath(lowerPath,this.successPaint);
        canvas.drawArc(this.arcBounds,0,360,false,this.successPaint);
    }

    private void drawShake(Canvas canvas) {
        final Path upperPath = new Path();
        // The strokes are drawn at full length throughout the shake.
        this.upperMeasure.getSegment(0, this.upperMeasure.getLength(), upperPath, true);
        upperPath.rLineTo(0.0F, 0.0F);

        final Path lowerPath = new Path();
        this.lowerMeasure.getSegment(0, this.lowerMeasure.getLength(), lowerPath, true);
        lowerPath.rLineTo(0.0F, 0.0F);

        // The rotation follows the animated value, from -shakeDegrees at -1 to shakeDegrees at 1;
        // 0 draws upright. save and restore use the same non-zero check so they stay paired.
        if (this.shakeFraction != 0) {
            canvas.save();
            canvas.rotate(this.shakeFraction * this.shakeDegrees,this.center,this.center);
        }

        canvas.drawPath(upperPath,this.successPaint);
        canvas.drawPath(lowerPath,this.successPaint);
        canvas.drawArc(this.arcBounds,0,360,false,this.successPaint);

        if (this.shakeFraction != 0) canvas.restore();
    }

    private void startRingAnimation() {
        // Started through post so the animator runs on the view's thread, since runProgress calls
        // this from a background thread.
        this.post(new Runnable() {
            @Override
            public void run() {
                ringAnimator.start();
            }
        });
    }

    private void startUpperAnimation() {
        // Posted the same way, so the start runs on the view's thread.
        this.post(new Runnable() {
            @Override
            public void run() {
                upperAnimator.start();
            }
        });
    }
}
