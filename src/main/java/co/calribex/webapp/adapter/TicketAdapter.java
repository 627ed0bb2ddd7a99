/*
 * RecyclerView adapter for a list of tickets, all using one row layout. Each row shows the first
 * picture, the name, the formatted address and a comma-joined list of the detail dates.
 * createHolder inflates layout_ticket, and bindHolder fills it from the Ticket at that position.
 * bindHolder also wires a click that reports the position to the listener set through
 * setItemClickListener.
 */
package co.calribex.webapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.calribex.webapp.R;
import co.calribex.webapp.common.callback.ItemClickListener;
import co.calribex.webapp.common.utils.glideUtil.GlideImageLoader;
import co.calribex.webapp.common.views.semiangle.SemiangleImageView;
import co.calribex.webapp.common.views.semiangle.SemiangleLayout;
import co.calribex.webapp.entity.Ticket;

import java.util.List;

public class TicketAdapter extends RecyclerView.Adapter {

    private Context           context;
    private List<Ticket>      tickets;
    /**
     * Must be set before any row is tapped, because the click handler calls it directly.
     */
    private ItemClickListener itemClickListener;
    private LayoutInflater    inflater;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public TicketAdapter(Context context, List<Ticket> tickets) {
        this.context = context;
        this.tickets = tickets;
        this.inflater = LayoutInflater.from(this.context);
    }

    public TicketViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the inflater does not turn layout_ attributes on the root
        // into layout params.
        View view = inflater.inflate(R.layout.layout_ticket, null, false);
        return new TicketViewHolder(view);
    }

    public void bindHolder(TicketViewHolder holder, int position) {
        Ticket ticket = tickets.get(position);

        if(ticket.sPics.size() > 0) {
            GlideImageLoader.getInstance().loadCrossFade(context, ticket.sPics.get(0),
                    holder.photoView);
        }

        holder.nameView.setText(ticket.sName);
        // order_address is a format string that receives the address.
        holder.addressView.setText(String.format(context.getString(R.string.order_address),
                ticket.sAddress));
        // Appends each detail date followed by a comma, so dates A and B build "A,B,".
        StringBuilder builder = new StringBuilder();
        for(int i=0; i<ticket.detail.size(); i++) {
            builder.append(ticket.detail.get(i).dtCurricula_date).append(",");
        }
        // deleteCharAt drops the trailing comma, giving "A,B". This needs at least one detail
        // entry, since an empty builder has no index at length minus one.
        holder.timeView.setText(String.format(context.getString(R.string.order_time),
                builder.deleteCharAt(builder.length() - 1).toString()));
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // createHolder makes only TicketViewHolder, so this cast holds.
        bindHolder((TicketViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    /**
     * Row views are looked up once per holder; the semiangle types must match the views in
     * layout_ticket.
     */
    public static class TicketViewHolder extends RecyclerView.ViewHolder {
        private TextView         nameView;
        private TextView         timeView;
        private TextView         addressView;
        private SemiangleImageView photoView;
        private SemiangleLayout  itemLayout;

        public TicketViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            addressView = (TextView) itemView.findViewById(R.id.tv_address);
            photoView = (SemiangleImageView) itemView.findViewById(R.id.iv_photo);
            itemLayout = (SemiangleLayout) itemView.findViewById(R.id.rl_item);
        }
    }
}
