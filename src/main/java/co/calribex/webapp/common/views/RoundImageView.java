/*
 * Image view built on the RoundedImageView library that passes Glide's bitmap drawables to the
 * parent as plain bitmaps, so the parent's rounding is applied to the underlying bitmap; every
 * other drawable goes through unchanged.
 */
package co.calribex.webapp.common.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

public class RoundImageView extends com.makeramen.roundedimageview.RoundedImageView {
    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Glide's own bitmap drawables are unwrapped so the rounding applies to the bitmap
        if (drawable instanceof GlideBitmapDrawable) {
            super.setImageBitmap(((GlideBitmapDrawable)drawable).getBitmap());
        } else {
            // Any other drawable, including null, goes to the parent as it is.
            super.setImageDrawable(drawable);
        }
    }
}
