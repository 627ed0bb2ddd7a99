/*
 * Lazily created singleton that wraps Glide image requests. Each load method builds a request for
 * url with DiskCacheStrategy.ALL. The ImageView variants show ic_placeholder until the image
 * arrives and differ only in centerCrop or crossFade. loadBitmap decodes to a Bitmap and hands it
 * to a BitmapLoadCallback.
 */
package co.calribex.webapp.common.utils.glideUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import co.calribex.webapp.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 图片下载加载
 */
public class GlideImageLoader {

    public static volatile GlideImageLoader instance;

    private GlideImageLoader() {

    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and volatile lets other threads see a fully constructed object.
     */
    public static GlideImageLoader getInstance() {
        if (instance == null) {
            synchronized (GlideImageLoader.class) {
                if (instance == null) {
                    instance =new GlideImageLoader();
                }
            }
        }
        return instance;
    }

    public void loadCenterCrop(Context context, String url, ImageView imageView) {
        // centerCrop scales the image to fill the ImageView and trims the overflow, keeping the
        // aspect ratio without empty bands.
        Glide.with( context ).load( url).placeholder(R.drawable.ic_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(imageView)
        ;
    }

    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with( context ).load( url).placeholder(R.drawable.ic_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * crossFade fades from the placeholder to the loaded image instead of swapping it in at once.
     */
    public void loadCrossFade(Context context, String url, ImageView imageView) {
        Glide.with( context ).load( url)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_placeholder)
                .into(imageView);
    }

    /**
     * Only onResourceReady is overridden, so a failed load produces no callback; callback must be
     * non-null.
     */
    public void loadBitmap(Context context, String url, final BitmapLoadCallback callback) {
        Glide.with( context ).load( url )
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        callback.onBitmapLoaded(resource, glideAnimation);
                    }
                });
    }

    public interface BitmapLoadCallback {
        void onBitmapLoaded(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation);
    }

}
