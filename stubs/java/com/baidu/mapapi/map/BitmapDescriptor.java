package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Stand-in for Baidu map's BitmapDescriptor: the image of a marker or info window, either a
 * drawable resource or a bitmap rendered from a view. A rendered view also keeps the text it
 * showed, which the map gives its image view as content description.
 */
public final class BitmapDescriptor {

    final int resourceId;
    final Bitmap bitmap;
    final CharSequence text;

    BitmapDescriptor(int resourceId, Bitmap bitmap, CharSequence text) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.text = text;
    }

    void showIn(ImageView imageView) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(resourceId);
        }
        imageView.setContentDescription(text);
    }
}
