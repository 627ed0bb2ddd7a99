/*
 * Supplies banner pages that each show a HomeBanner's first picture and name. createView inflates
 * a page and stores its image and title views in fields, and bindView writes into those fields.
 * Each bindView therefore targets the page most recently created. Tapping the image posts a
 * "clickBanner" MessageEvent carrying the page position on the default EventBus instead of calling
 * a listener directly.
 */
package co.calribex.webapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.calribex.webapp.R;
import co.calribex.webapp.common.utils.glideUtil.GlideImageLoader;
import co.calribex.webapp.common.views.RoundImageView;
import co.calribex.webapp.common.views.viewpagerbanner.holder.BannerViewFactory;
import co.calribex.webapp.entity.HomeBanner;
import co.calribex.webapp.entity.eventbus.MessageEvent;

public class HomeBannerFactory implements BannerViewFactory<HomeBanner> {

    /**
     * Point at the views of the last page built by createView; overwritten on each createView
     * call.
     */
    private RoundImageView imageView;
    private TextView titleText;
    private LayoutInflater inflater;

    public HomeBannerFactory(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View createView(Context context) {
       View view = this.inflater.inflate(R.layout.layout_home_banner, null, false);
        imageView = (RoundImageView) view.findViewById(R.id.iv_content);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        return view;
    }

    @Override
    public void bindView(Context context, final int position, HomeBanner data) {
        // With no pictures the load is skipped, so the image view keeps whatever it showed before.
        if (data.sPics.size()>0){
            GlideImageLoader.getInstance().loadCrossFade(context, data.sPics.get(0), imageView);
        }

        titleText.setText(data.sName);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Subscribers tell banner taps apart by the eventType string and read the tapped
                // position from eventData.
                MessageEvent event = new MessageEvent();
                event.eventData = position;
                event.eventType = "clickBanner";
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });
    }

}
