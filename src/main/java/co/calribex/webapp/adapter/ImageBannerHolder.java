/*
 * Produces banner pages that display one image URL each, center-cropped, and pass the tapped
 * position to a PhotoBrowseListener. The ImageView and context made in createView are kept in
 * fields that bindView then uses. As a result, a page must be created before it is bound, and each
 * bind applies to the latest created view.
 */
package co.calribex.webapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import co.calribex.webapp.common.callback.PhotoBrowseListener;
import co.calribex.webapp.common.utils.glideUtil.GlideImageLoader;
import co.calribex.webapp.common.views.viewpagerbanner.holder.BannerViewFactory;

public class ImageBannerHolder implements BannerViewFactory<String> {

    private ImageView imageView;
    private Context context;
    private PhotoBrowseListener photoListener;

    public void setPhotoListener(PhotoBrowseListener photoListener) {
        this.photoListener = photoListener;
    }

    @Override
    public View createView(Context context) {
        this.context = context;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void bindView(Context context, final int position, String data) {
        // The context stored by createView is used here; the context argument is ignored.
        GlideImageLoader.getInstance().loadCrossFade(this.context,data,imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires setPhotoListener to have been called before the first tap; otherwise
                // this call is made on null.
                photoListener.onBrowsePhoto(position);
            }
        });
    }
}
