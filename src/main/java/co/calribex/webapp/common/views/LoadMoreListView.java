package co.calribex.webapp.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import co.calribex.webapp.R;

/**
 * ListView that asks for the next page when scrolled to its last row, with a loading footer at
 * the bottom.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private Context context;
    private View footerView;
    private int lastVisibleItem;
    private int totalItemCount;
    private boolean loading;
    private boolean noMore;
    private OnLoadMoreListener loadMoreListener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initFooter();
    }

    @SuppressLint("InflateParams")
    private void initFooter() {
        footerView = LayoutInflater.from(context).inflate(R.layout.layout_load_footer, null);
        footerView.setVisibility(View.GONE);
        // As a footer the rows keep their own positions in click callbacks.
        this.addFooterView(footerView, null, false);
        this.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more when the scroll stops on the last row. loading blocks repeat calls until
        // loadMoreComplete clears it.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && totalItemCount > 0 && lastVisibleItem >= totalItemCount - 1) {
            if (!loading && !noMore && loadMoreListener != null) {
                loading = true;
                loadMoreListener.onLoadMore();
            }
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void showLoadingFooter() {
        footerView.setVisibility(View.VISIBLE);
    }

    public void showLoadingMore() {
        showLoadingFooter();
    }

    /**
     * This is the only place loading is cleared.
     */
    public void loadMoreComplete() {
        loading = false;
        footerView.setVisibility(View.GONE);
    }

    public void hideLoadingMore() {
        loadMoreComplete();
    }

    /**
     * With noMore true, no further loads start even after loadMoreComplete.
     */
    public void setLoadMoreFinished(boolean noMore, boolean clear) {
        this.noMore = noMore;
        footerView.setVisibility(View.GONE);
    }

    public void setNoMore(boolean noMore, boolean clear) {
        setLoadMoreFinished(noMore, clear);
    }
}
