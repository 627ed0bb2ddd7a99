/*
 * Renders Zone options as tab rows, showing the zone name and a selection mark only on the item
 * whose isSelected is true.
 */
package co.calribex.webapp.adapter;

import android.content.Context;
import android.view.View;

import co.calribex.webapp.R;
import co.calribex.webapp.entity.Zone;

import java.util.List;

/**
 * 区域
 */
public class ZoneTabAdapter extends BaseItemAdapter<Zone> {

    public ZoneTabAdapter(Context context, List<Zone> items) {
        super(context,items,R.layout.layout_tab_content_nav);
    }

    @Override
    public void bindItem(CommonViewHolder holder, Zone item) {
        // Hiding with INVISIBLE instead of GONE reserves the mark's space, so rows keep the same
        // layout whichever one is selected.
        if (item.isSelected){
            holder.findView(R.id.view_mark).setVisibility(View.VISIBLE);
        }else {
            holder.findView(R.id.view_mark).setVisibility(View.INVISIBLE);
        }

        holder.setText(R.id.tv_content,item.sName);
    }
}
