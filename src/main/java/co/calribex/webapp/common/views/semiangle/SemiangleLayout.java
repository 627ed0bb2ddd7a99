package co.calribex.webapp.common.views.semiangle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import co.calribex.webapp.R;

/**
 * Ticket card: a RelativeLayout with rounded corners and a semicircular notch cut into the middle
 * of its top and bottom edges, where a ticket would be torn.
 */
public class SemiangleLayout extends RelativeLayout {

    private float radius;
    private float notchRadius;
    private float notchOffset;
    private final Path clipPath = new Path();
    private final Path notchPath = new Path();
    private final RectF bounds = new RectF();

    public SemiangleLayout(Context context) {
        this(context, null);
    }

    public SemiangleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SemiangleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SemiangleLayout, defStyle, 0);
        radius = ta.getDimension(R.styleable.SemiangleLayout_semi_cornerRadius, 6 * density);
        notchRadius = ta.getDimension(R.styleable.SemiangleLayout_semi_notchRadius, 8 * density);
        // Horizontal position of the notches as a fraction of the width; negative means none.
        notchOffset = ta.getFloat(R.styleable.SemiangleLayout_semi_notchOffset, 0.7f);
        ta.recycle();
        // The background is drawn in draw(), which runs for a ViewGroup too.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        if (notchOffset >= 0 && notchRadius > 0) {
            float x = getWidth() * notchOffset;
            notchPath.reset();
            notchPath.addCircle(x, 0, notchRadius, Path.Direction.CW);
            notchPath.addCircle(x, getHeight(), notchRadius, Path.Direction.CW);
            clipPath.op(notchPath, Path.Op.DIFFERENCE);
        }
        canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }
}
