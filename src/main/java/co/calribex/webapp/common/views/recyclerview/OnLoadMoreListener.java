package co.calribex.webapp.common.views.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Scroll listener that asks for the next page when the list stops with its last item (the footer
 * of a HeaderRecyclerAdapter) in view. Override onLoadMore or onLoadNextPage.
 */
public abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager == null) return;
        int itemCount = manager.getItemCount();
        if (itemCount > 0 && findLastVisiblePosition(manager) >= itemCount - 1) {
            onLoadNextPage(recyclerView);
        }
    }

    private int findLastVisiblePosition(RecyclerView.LayoutManager manager) {
        // GridLayoutManager is a LinearLayoutManager.
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int last = -1;
            for (int p : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
            return last;
        }
        return -1;
    }

    /**
     * Called at the bottom of the list; by default passes on to onLoadMore.
     */
    public void onLoadNextPage(View view) {
        onLoadMore(view);
    }

    public void onLoadMore(View view) {
    }
}
