/*
 * Fills each row of the tag list (layout_tag) from a BigTag: the logo loads with a cross-fade into
 * a circular image, and the tag text goes into tv_tag.
 */
package co.calribex.webapp.adapter;

import android.content.Context;

import co.calribex.webapp.R;
import co.calribex.webapp.common.utils.glideUtil.GlideImageLoader;
import co.calribex.webapp.common.views.CircleImageView;
import co.calribex.webapp.entity.BigTag;

import java.util.List;

public class BigTagAdapter extends BaseItemAdapter<BigTag> {

    public BigTagAdapter(Context context, List<BigTag> data) {
        super(context, data, R.layout.layout_tag);
    }

    @Override
    public void bindItem(CommonViewHolder holder, BigTag bigTag) {
        // The cast requires iv_tag in layout_tag to be a CircleImageView.
        GlideImageLoader.getInstance().loadCrossFade(context, bigTag.sLogo, (CircleImageView) holder
                .findView(R.id.iv_tag));
        holder.setText(R.id.tv_tag, bigTag.sTag);
    }
}
