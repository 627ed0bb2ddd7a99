package co.calribex.webapp.common.views.semiangle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import co.calribex.webapp.R;

/**
 * Image of a ticket card: only the left corners are rounded, so the image joins the rest of the
 * card on its right side. Any drawable is drawn and cut to that shape.
 */
public class SemiangleImageView extends ImageView {

    private float radius;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public SemiangleImageView(Context context) {
        this(context, null);
    }

    public SemiangleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SemiangleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SemiangleImageView, defStyle, 0);
        radius = ta.getDimension(R.styleable.SemiangleImageView_semi_cornerRadius,
                6 * getResources().getDisplayMetrics().density);
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        // top-left, top-right, bottom-right, bottom-left
        clipPath.addRoundRect(bounds, new float[]{radius, radius, 0, 0, 0, 0, radius, radius}, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
