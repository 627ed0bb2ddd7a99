/*
 * ListView that asks for more data when the user scrolls back to the top, with the loading
 * indicator added as a header row. onScroll records the first visible position.
 * onScrollStateChanged pauses Glide during flings and resumes it otherwise. When position 0 is
 * visible in an idle or fling state, it fires onLoadMore once, until finishLoading clears the
 * loading flag. completeLoad records whether more data exists and hides the indicator.
 */
package co.calribex.webapp.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import co.calribex.webapp.R;

import com.bumptech.glide.Glide;

/**
 * 可加载更多的ListView
 */
public class DropdownLoadListView extends ListView  implements AbsListView.OnScrollListener {

    private Context context;
    private View footerView;
    /**
     * Position 0 is the header row added in initFooter, so a value of 0 means the top of the list
     * is on screen.
     */
    private int firstVisibleItem;
    private boolean loading;
    private LoadMoreListener loadMoreListener;
    private boolean noMore;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public DropdownLoadListView(Context context) {
        this(context, null);
    }

    public DropdownLoadListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropdownLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initFooter();
    }

    @SuppressLint("InflateParams")
    private void initFooter() {
        footerView = LayoutInflater.from(context).inflate(R.layout.layout_load_footer, null);
        // Hidden until showFooter, but the header row still occupies position 0.
        footerView.setVisibility(View.GONE);
        // 加载提示放在列表顶部，滚动到顶部时加载更多
        this.addHeaderView(footerView);
        this.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                Glide.with(context).resumeRequests();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                Glide.with(context).resumeRequests();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                // Image requests pause while flinging and resume once the list is idle or dragged.
                Glide.with(context).pauseRequests();
                break;
            default:
                break;
        }

        if (firstVisibleItem == 0 &&
            ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            || (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING))) {
            // Only finishLoading clears loading, so the caller must call it after each load or no
            // further onLoadMore follows. noMore true blocks loads until completeLoad(false, ...).
            if (!loading && !noMore) {
                loading = true;
                // loadMoreListener has no null check and must be set before the list can reach its
                // top.
                loadMoreListener.onLoadMore();
            }
        }
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void finishLoading() {
        loading = false;
        footerView.setVisibility(View.GONE);
    }

    public void showFooter() {
        footerView.setVisibility(View.VISIBLE);
    }



    public void completeLoad(boolean noMore, boolean clear) {
        this.noMore = noMore;
        footerView.setVisibility(View.GONE);
    }

}
