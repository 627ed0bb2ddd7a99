/*
 * Fills each reservation time row with its date text and, only when setNum is above 1, a visible
 * hint built from str_set_hint.
 */
package co.calribex.webapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import co.calribex.webapp.R;
import co.calribex.webapp.entity.ReverseDate;

import java.util.List;

public class ReverseDateAdapter extends BaseItemAdapter<ReverseDate> {

    public ReverseDateAdapter(Context context, List<ReverseDate> data) {
        super(context, data, R.layout.layout_reserve_time);
    }

    @Override
    public void bindItem(CommonViewHolder holder, ReverseDate reverseDate) {
        holder.setText(R.id.tv_select_time, reverseDate.date);

        TextView view = holder.findView(R.id.tv_setnum);
        // A setNum of 3 shows the hint formatted with "3"; 1 or less hides it with GONE, so it
        // takes no space. Both branches set visibility, which matters when a row view is reused.
        if (reverseDate.setNum > 1) {
            view.setVisibility(View.VISIBLE);
            view.setText(String.format(context.getString(R.string.str_set_hint),
                    String.valueOf(reverseDate.setNum)));
        } else {
            holder.findView(R.id.tv_setnum).setVisibility(View.GONE);
        }

    }
}
