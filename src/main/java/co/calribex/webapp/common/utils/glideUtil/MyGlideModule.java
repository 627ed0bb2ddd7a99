/*
 * Sets global Glide options. The disk cache is 104857600 bytes (100 × 1024 × 1024, i.e. 100 MiB)
 * in the app's internal cache directory. The bitmap decode format is chosen by device memory.
 */
package co.calribex.webapp.common.utils.glideUtil;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class MyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new InternalCacheDiskCacheFactory( context,  104857600 ));

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // isLowRamDevice exists only from KITKAT, so older devices take RGB_565, which uses 2
        // bytes per pixel instead of 4 and has no alpha.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            builder.setDecodeFormat(activityManager.isLowRamDevice() ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888);
        } else {
            builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
        }
    }
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
