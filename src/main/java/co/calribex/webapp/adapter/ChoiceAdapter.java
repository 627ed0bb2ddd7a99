/*
 * Binds Choice entries into home-screen cards in a RecyclerView, showing title, price, address and
 * the first picture. onCreateViewHolder inflates each card against its parent, and the holder
 * looks up the card's views once. onBindViewHolder fills those views and, if an ItemClickListener
 * is set at bind time, sends the card's position to it on tap.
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
import co.calribex.webapp.common.views.RoundImageView;
import co.calribex.webapp.entity.Choice;

import java.util.List;

public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Stored by reference; getItemCount reports its size and onBindViewHolder indexes it directly,
     * so it must not shrink without notifying the adapter.
     */
    private List<Choice> choices;
    private ItemClickListener onItemClickListener;

    /**
     * Cards bound before this call get no handler, since onBindViewHolder attaches one only while
     * the field is non-null.
     */
    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ChoiceAdapter(Context context, List<Choice> choices) {
        this.context = context;
        this.choices = choices;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.layout_home_choic, parent, false);
        return new ChoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChoiceViewHolder holder, final int position) {
        Choice choice = choices.get(position);
        holder.titleText.setText(choice.sName);
        // dPrice goes to setText as is, without the str_price pattern the other adapters use.
        holder.priceText.setText(choice.dPrice);
        holder.locationText.setText(choice.sAddress);

        // The card image comes from the first entry of sPics and is skipped when sPics is empty.
        if (choice.sPics.size() > 0) {
            GlideImageLoader.getInstance().loadCrossFade(this.context,choice.sPics.get(0),holder.imageView);
        }

        // The position is fixed at bind time; with no listener, a recycled card keeps any handler
        // from its earlier bind.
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
        return choices.size();
    }

    /**
     * Caches the card's title, price, location, click area and image view so binds skip
     * findViewById.
     */
    public static class ChoiceViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText, priceText, locationText;
        private RelativeLayout itemLayout;
        private RoundImageView imageView;

        public ChoiceViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            priceText = (TextView) itemView.findViewById(R.id.tv_price);
            locationText = (TextView) itemView.findViewById(R.id.tv_location);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            imageView = (RoundImageView) itemView.findViewById(R.id.iv_content);
        }
    }
}
