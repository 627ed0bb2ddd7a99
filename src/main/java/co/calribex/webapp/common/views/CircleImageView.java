/*
 * Draws the drawable cut to a circle centred in the view, whose radius comes from the shorter
 * side, then a border ring and, while progress is shown, a dimmed overlay with a ring and a
 * percentage. setCurrentProgress and finishProgress only set two fields and invalidate, and onDraw
 * reads those fields on the next frame. The paints are set up once in the constructor from the
 * styled attributes.
 */
package co.calribex.webapp.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import co.calribex.webapp.R;

/**
 * ImageView drawn inside a circle, with an optional border. While an upload runs, the progress is
 * shown over the image as a dimmed circle with a growing ring and the percentage.
 */
public class CircleImageView extends ImageView {

    /**
     * Read once from the styled attributes; a border width of 0 draws no border.
     */
    private int borderWidth;
    private int borderColor;
    private int progressColor;

    private int progress;
    private boolean showProgress;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        borderWidth = ta.getDimensionPixelSize(R.styleable.CircleImageView_civ_borderWidth, 0);
        borderColor = ta.getColor(R.styleable.CircleImageView_civ_borderColor, Color.WHITE);
        progressColor = ta.getColor(R.styleable.CircleImageView_civ_progressColor, Color.WHITE);
        ta.recycle();

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        // Half-transparent black, dimming the image under the progress ring.
        maskPaint.setColor(0x80000000);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);
        textPaint.setColor(progressColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Shows the upload progress, 0 to 100, over the image.
     */
    public void setCurrentProgress(int progress) {
        // Clamped, so 150 shows as 100% and -5 as 0%.
        this.progress = Math.max(0, Math.min(progress, 100));
        this.showProgress = true;
        invalidate();
    }

    /**
     * Removes the progress display.
     */
    public void finishProgress() {
        this.showProgress = false;
        this.progress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The circle fits the shorter side: a 200x120 view gets radius 60 about the centre (100,
        // 60).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (radius <= 0) return;

        // Any drawable (Glide cross-fades, resources, bitmaps) is drawn as usual and cut to the
        // circle.
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();

        if (borderWidth > 0) {
            // The stroke is centred on the path, so it is inset by half its width: width 4 at
            // radius 60 draws at 58 and reaches exactly to the edge. It is drawn after restore, so
            // the clip does not cut it.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }

        if (showProgress) {
            canvas.drawCircle(cx, cy, radius, maskPaint);
            // The ring scales with the view but is at least 2 px: radius 60 gives 5 px, and the
            // bounds are inset by the stroke to keep it inside the circle.
            float stroke = Math.max(2f, radius / 12f);
            progressPaint.setStrokeWidth(stroke);
            bounds.set(cx - radius + stroke, cy - radius + stroke, cx + radius - stroke, cy + radius - stroke);
            // Starts at -90 degrees, the top, and sweeps clockwise; 25% sweeps 90 degrees.
            canvas.drawArc(bounds, -90, 360f * progress / 100, false, progressPaint);
            textPaint.setTextSize(radius / 2.5f);
            // Offsetting by half of ascent plus descent centres the text vertically on cy instead
            // of putting its baseline there.
            canvas.drawText(progress + "%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
