/*
 * Fills each home topic row from a Topic: the picture loads with a cross-fade into the rounded
 * image iv_tag, and the title goes into tv_title.
 */
package co.calribex.webapp.adapter;

import android.content.Context;

import co.calribex.webapp.R;
import co.calribex.webapp.common.utils.glideUtil.GlideImageLoader;
import co.calribex.webapp.common.views.RoundImageView;
import co.calribex.webapp.entity.Topic;

import java.util.List;

public class HomeTagAdapter extends BaseItemAdapter<Topic> {

    public HomeTagAdapter(Context context, List<Topic> data) {
        super(context, data, R.layout.layout_home_tag);
    }

    @Override
    public void bindItem(CommonViewHolder holder, Topic topic) {
        // The cast requires iv_tag in layout_home_tag to be a RoundImageView.
        GlideImageLoader.getInstance().loadCrossFade(context, topic.sPic, (RoundImageView) holder
                .findView(R.id.iv_tag));
        holder.setText(R.id.tv_title, topic.sTitle);
    }
}
