/*
 * Presents one flat list in three bands (header views, inner adapter items, footer views) and maps
 * each position to its band. getItemViewType, onCreateViewHolder and onBindViewHolder subtract the
 * header count before calling the inner adapter. The data observer registered in the constructor
 * adds that count back, so inner change notifications reach the RecyclerView at shifted positions.
 * Header and footer views are fixed views wrapped in holders and are not bound. With a
 * GridLayoutManager, the span lookup gives them a full row while inner items keep their own span
 * sizes.
 */
package co.calribex.webapp.common.views.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a RecyclerView.Adapter and adds header views before and footer views after its items.
 * The inner adapter keeps its own view types and sees its own positions.
 */
public class HeaderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View types far below anything an inner adapter uses.
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
    /**
     * Headers use MIN_VALUE + index and footers MIN_VALUE / 2 + index, so about a billion of each
     * fit before the two ranges meet.
     */
    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE / 2;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter;
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();

    /**
     * Forwards each inner change with positions shifted past the headers; e.g. with 2 headers, an
     * insert at inner position 0 is reported at 2.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
        }

        // Each moved item is reported on its own, shifted past the headers.
        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            int headers = getHeaderViewsCount();
            for (int i = 0; i < itemCount; i++) {
                notifyItemMoved(fromPosition + headers + i, toPosition + headers + i);
            }
        }
    };

    @SuppressWarnings("unchecked")
    public HeaderRecyclerAdapter(RecyclerView.Adapter inner) {
        this.innerAdapter = inner;
        // Registered for the wrapper's lifetime; the inner adapter then keeps this wrapper
        // reachable through the observer.
        inner.registerAdapterDataObserver(observer);
    }

    public void addHeaderView(View header) {
        headerViews.add(header);
        // The new header's position is its index, the end of the header band, just before the
        // first inner item.
        notifyItemInserted(headerViews.size() - 1);
    }

    public void addFooterView(View footer) {
        footerViews.add(footer);
        // getItemCount already counts the new footer, so the last position is that footer.
        notifyItemInserted(getItemCount() - 1);
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    public int getFooterViewsCount() {
        return footerViews.size();
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + innerAdapter.getItemCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = headerViews.size();
        int inner = innerAdapter.getItemCount();
        if (position < headers) {
            // The header type encodes the header's index; e.g. header 2 gets MIN_VALUE + 2.
            return TYPE_HEADER_BASE + position;
        } else if (position < headers + inner) {
            return innerAdapter.getItemViewType(position - headers);
        }
        // The footer index is the position past the headers and inner items; e.g. 2 headers and 5
        // items put footer 0 at position 7.
        return TYPE_FOOTER_BASE + (position - headers - inner);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Decodes the type back to an index in headerViews; any type outside both bands goes to
        // the inner adapter.
        if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headerViews.size()) {
            return new FixedViewHolder(prepare(headerViews.get(viewType - TYPE_HEADER_BASE)));
        }
        if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + footerViews.size()) {
            return new FixedViewHolder(prepare(footerViews.get(viewType - TYPE_FOOTER_BASE)));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * The same header or footer view may be handed to a new wrapper while it still sits in the
     * old list, so it is detached first. It spans the full width.
     */
    private View prepare(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Only views without layout params get new RecyclerView params; params the caller set are
        // kept.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headers = headerViews.size();
        // Headers and footers show fixed content, so only inner positions are bound, shifted back
        // by the header count.
        if (position >= headers && position < headers + innerAdapter.getItemCount()) {
            innerAdapter.onBindViewHolder(holder, position - headers);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            // Headers and footers take a whole row of a grid.
            final GridLayoutManager grid = (GridLayoutManager) manager;
            // The lookup already on the manager is kept and is asked about inner items at their
            // own positions, so a custom span setup still applies to them.
            final GridLayoutManager.SpanSizeLookup innerLookup = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int headers = headerViews.size();
                    if (position < headers || position >= headers + innerAdapter.getItemCount()) {
                        // getSpanCount is read on each call, so a later change to the span count
                        // still gives headers and footers a full row.
                        return grid.getSpanCount();
                    }
                    return innerLookup.getSpanSize(position - headers);
                }
            });
        }
    }

    /**
     * Plain holder around a header or footer view.
     */
    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
