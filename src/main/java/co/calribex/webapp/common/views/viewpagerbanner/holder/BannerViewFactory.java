package co.calribex.webapp.common.views.viewpagerbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Makes the view of one banner page and fills it with that page's data. ConvenientBanner calls
 * bindView right after createView, for the same page.
 */
public interface BannerViewFactory<T> {

    View createView(Context context);

    void bindView(Context context, int position, T data);
}
