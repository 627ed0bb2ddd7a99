/*
 * Feeds a RecyclerView with one row per Activitys entry from a list the caller supplies.
 * onCreateViewHolder inflates the row layout, and the holder looks up its child views once.
 * onBindViewHolder then fills those views with the entry's name, district and formatted price, a
 * fixed attendance count of "0", and the first file as the image. Row taps are passed to the
 * ItemClickListener as the bound position, so the listener must be set before rows are bound to
 * take effect.
 */
package co.calribex.webapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.calribex.webapp.R;
import co.calribex.webapp.common.callback.ItemClickListener;
import co.calribex.webapp.common.utils.glideUtil.GlideImageLoader;
import co.calribex.webapp.entity.Activitys;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class ActivitysAdapter extends RecyclerView.Adapter<ActivitysAdapter.ActivitysViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Kept by reference as passed in, so getItemCount and onBindViewHolder always read the
     * caller's current list; the RecyclerView only redraws after it is notified of a change.
     */
    private List<Activitys> activityList;
    private ItemClickListener onItemClickListener;

    public ActivitysAdapter(Context context, List<Activitys> activityList) {
        this.context = context;
        this.activityList = activityList;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Only rows bound after this call get a click handler, because onBindViewHolder checks the
     * listener at bind time.
     */
    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ActivitysViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.layout_activitys_item, null, false);
        return new ActivitysViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ActivitysViewHolder holder, final int position) {
        Activitys activitys = activityList.get(position);
        holder.nameText.setText(activitys.sName);

        holder.contentText.setText(activitys.sDistrict);

        // str_price is a format pattern filled with dPrice; the attendance line below always
        // passes the literal "0" to its pattern.
        holder.discountText.setText(String.format(this.context.getString(R.string.str_price), activitys.dPrice));
        holder.learnText.setText(String.format(this.context.getString(R.string.str_attend_num), "0"));

        // The row image comes from the first entry of sFiles and is skipped when sFiles is empty.
        if (activitys.sFiles.size() > 0) {
            GlideImageLoader.getInstance().loadCrossFade(this.context, activitys.sFiles.get(0), holder.imageView);
        }
        // The position is captured when the row is bound; with a null listener nothing is set, so
        // a recycled view keeps whatever handler an earlier bind gave it.
        if (null != onItemClickListener){
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return activityList.size();
    }



    /**
     * Caches the row's child views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    public static class ActivitysViewHolder extends RecyclerView.ViewHolder{

        private TextView nameText,contentText,discountText,learnText;
        private RelativeLayout itemLayout;
        private RoundedImageView imageView;

        public ActivitysViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            discountText = (TextView) itemView.findViewById(R.id.tv_discount);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            learnText = (TextView) itemView.findViewById(R.id.tv_learn);
            imageView = (RoundedImageView) itemView.findViewById(R.id.iv_content);
        }
    }
}
