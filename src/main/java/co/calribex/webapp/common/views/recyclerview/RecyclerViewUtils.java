package co.calribex.webapp.common.views.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds header and footer views to the HeaderRecyclerAdapter set on a RecyclerView. Each call does
 * nothing when the RecyclerView's adapter is not a HeaderRecyclerAdapter.
 */
public class RecyclerViewUtils {

    public static void addHeaderView(RecyclerView recyclerView, View view) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderRecyclerAdapter) {
            ((HeaderRecyclerAdapter) adapter).addHeaderView(view);
        }
    }

    /**
     * Adds the footer unless the adapter already has one.
     */
    public static void setFooterView(RecyclerView recyclerView, View view) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderRecyclerAdapter
                && ((HeaderRecyclerAdapter) adapter).getFooterViewsCount() == 0) {
            ((HeaderRecyclerAdapter) adapter).addFooterView(view);
        }
    }

    public static void addFooterView(RecyclerView recyclerView, View view) {
        setFooterView(recyclerView, view);
    }

    public static void attachFooter(RecyclerView recyclerView, View view) {
        setFooterView(recyclerView, view);
    }
}
