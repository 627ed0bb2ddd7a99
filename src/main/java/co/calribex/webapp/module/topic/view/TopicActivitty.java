/*
 * Shows a paged list of topic items for the topic id read from the intent, with requests made
 * through TopicPresenter and results coming back through the TopicView methods. initViews sets the
 * layout, binds views, reads the intent (which starts the page-1 request) and then sets listeners.
 * Because loadArguments calls mPresenter, the presenter must already exist when initViews runs.
 * One list, topics, is handed to the adapter and changed in place by next-page and refresh
 * results. pageIndex, loadingMore and noMoreData decide whether a scroll to the end asks for
 * another page.
 */
package co.calribex.webapp.module.topic.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import co.calribex.webapp.R;
import co.calribex.webapp.adapter.ThemeContentAdapter;
import co.calribex.webapp.base.BaseActivity;
import co.calribex.webapp.common.callback.ItemClickListener;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.views.RefreshBeeHeader;
import co.calribex.webapp.common.views.SLoadingRecyclerView;
import co.calribex.webapp.common.views.recyclerview.HeaderRecyclerAdapter;
import co.calribex.webapp.common.views.recyclerview.OnLoadMoreListener;
import co.calribex.webapp.common.views.recyclerview.RecyclerViewUtils;
import co.calribex.webapp.entity.ThemeContent;
import co.calribex.webapp.module.activity.view.ActyActivity;
import co.calribex.webapp.module.course.view.CourseDetailActivity;
import co.calribex.webapp.module.topic.contract.TopicContract;
import co.calribex.webapp.module.topic.presenter.TopicPresenter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class TopicActivitty extends BaseActivity<TopicPresenter> implements TopicContract.TopicView {

    /**
     * Last page requested. It starts at 1, is set back by one when a next page fails and is set
     * back to 1 after a successful refresh.
     */
    private int pageIndex = 1;
    /**
     * Set when a next page comes back empty, which blocks further next-page requests. Only a
     * successful refresh clears it.
     */
    private boolean noMoreData;
    private PtrFrameLayout refreshLayout;
    private HeaderRecyclerAdapter wrapperAdapter;
    private ThemeContentAdapter adapter;
    private SLoadingRecyclerView recyclerView;
    /**
     * Null until the first load succeeds; after that it is the same list object the adapter
     * displays, so additions and clears must be followed by notifyDataSetChanged.
     */
    private List<ThemeContent> topics;
    /**
     * footerView is inflated once and switches between a loading state (text plus spinner) and a
     * load-over state (text only). errorView is created only on the first load error.
     */
    private View footerView, errorView;
    /**
     * True from the start of a next-page request until showMoreTheme or showLoadMoreError runs, so
     * further scroll events during a request start nothing.
     */
    private boolean loadingMore;
    private String topicId;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setBackButton();
        // The layout must be in place before bindViews looks views up by id.
        setBaseContentView(R.layout.act_topic);
        bindViews();
        loadArguments();
        setListeners();
    }

    @Override
    protected void initPresenter() {
        mPresenter = new TopicPresenter();
        mPresenter.setPresenter(this);
    }

    @SuppressWarnings("all")
    private void bindViews() {
        // Inflated without a parent so that renderTopics can attach it as the recycler footer
        // later.
        footerView = getLayoutInflater().inflate(R.layout.layout_load_footer, null, false);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.ptr_topic);
        recyclerView = (SLoadingRecyclerView) findViewById(R.id.rv_topic);
        RefreshBeeHeader header = new RefreshBeeHeader(this);
        // The header is both shown and registered as a UI handler so that it gets the pull and
        // refresh state changes.
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
    }

    private void loadArguments() {
        final String topicName = (String) getValueFromIntent("topicName");
        topicId = (String) getValueFromIntent("iTID");
        if (CheckUtils.isNotEmpty(topicName)) {
            setTitle(topicName);
        }
        // With no topic id, no request is made and the screen stays empty; page "1" and size "20"
        // are sent as strings.
        if (CheckUtils.isNotEmpty(topicId)) {
            mPresenter.loadTopics(topicId, "1", "20");
        }
    }

    private void setListeners() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refreshing before the first load has succeeded would reach clearTopics with no
                // list or adapter, so the gesture is just ended instead.
                if (CheckUtils.isNotNull(topics)) {
                    mPresenter.refreshTopics(topicId, "1", "20");
                } else {
                    // Nothing loaded yet, so just end the pull gesture
                    refreshLayout.refreshComplete();
                }
            }
        });
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(View view) {
                // For example, with pageIndex 1 a scroll to the end makes it 2 and requests page
                // "2"; if that fails, it is set back to 1, so the next scroll asks for page 2
                // again.
                if (!noMoreData && !loadingMore) {
                    pageIndex++;
                    loadingMore = true;
                    mPresenter.loadMoreTopics(topicId, String.valueOf(pageIndex), "20");
                }
            }
        });
    }

    @Override
    protected void initWidgetClick(View view) {
        // Only the left title button is handled here; it acts as back.
        switch (view.getId()) {
            case R.id.tv_left_title:
                onBackPressed();
                break;
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showLoadMoreFooter() {
        footerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadMoreFooter() {
        footerView.setVisibility(View.GONE);
    }

    @Override
    public void showTheme(List<ThemeContent> list) {
        renderTopics(list);
    }

    @Override
    public void showLoadError() {
        showErrorView();
    }

    @Override
    public void showMoreTheme(List<ThemeContent> list) {
        // An empty page means the end of the data: the footer, which the presenter has just
        // hidden, is shown again with the load-over text and no spinner. Otherwise the items are
        // appended to the shared list.
        loadingMore = false;
        if (0 == list.size()) {
            noMoreData = true;
            footerView.setVisibility(View.VISIBLE);
            ((TextView) (footerView.findViewById(R.id.footer_text_view))).setText(getString(R.string.str_loadover));
            footerView.findViewById(R.id.pb_more_loading).setVisibility(View.GONE);
        } else {
            topics.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showLoadMoreError() {
        // Clearing the flag is what lets the next scroll to the end try again.
        loadingMore = false;
        // The failed page is asked for again on the next scroll to the end.
        pageIndex--;
        footerView.setVisibility(View.GONE);
        showShortToast(getString(R.string.str_load_error));
    }

    @Override
    public void showRefreshedTheme(List<ThemeContent> list) {
        // The refresh replaces the contents of the same list rather than building a new adapter.
        // It then resets paging to page 1 and puts the footer back into its loading state, because
        // an earlier empty page may have left it in the load-over state.
        clearTopics();
        appendToList(list);
        refreshLayout.refreshComplete();
        pageIndex = 1;
        noMoreData = false;
        footerView.setVisibility(View.GONE);
        ((TextView) (footerView.findViewById(R.id.footer_text_view))).setText(getResources().getString(R.string.str_loading));
        footerView.findViewById(R.id.pb_more_loading).setVisibility(View.VISIBLE);
    }

    @Override
    public void showRefreshError() {
        // The pull gesture has to be ended on failure too; the list already shown is kept.
        refreshLayout.refreshComplete();
        showShortToast(getString(R.string.str_refresh_error));
    }

    /**
     * A null list leaves the screen unchanged. Otherwise the list itself becomes topics, and a new
     * adapter and wrapper are built each time, so a retry after a load error replaces the old
     * ones.
     */
    private void renderTopics(List<ThemeContent> list) {
        if (CheckUtils.isNotNull(list)) {
            topics = list;
            refreshLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            if (CheckUtils.isNotNull(errorView)) {
                errorView.setVisibility(View.GONE);
            }
            adapter = new ThemeContentAdapter(this, topics);
            wrapperAdapter = new HeaderRecyclerAdapter(adapter);
            recyclerView.setAdapter(wrapperAdapter);
            RecyclerViewUtils.setFooterView(recyclerView, footerView);
            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    ThemeContent currentTheme = topics.get(position);
                    Bundle bundle = new Bundle();
                    // A dataType of "course" opens the course detail with the id under "iCID"; any
                    // other type, including null, opens ActyActivity with the id under "iEID".
                    if ("course".equals(currentTheme.dataType)) {
                        bundle.putString("iCID", currentTheme.id);
                        startActivityByClass(CourseDetailActivity.class, bundle);
                    } else {
                        bundle.putString("iEID", currentTheme.id);
                        startActivityByClass(ActyActivity.class, bundle);
                    }

                }
            });
        }
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is kept and only its visibility
     * is toggled after that. Tapping it requests page 1 again.
     */
    private void showErrorView() {
        refreshLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        if (CheckUtils.isNotNull(errorView)) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView = ((ViewStub) findViewById(R.id.vstub_network_error)).inflate();
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.loadTopics(topicId, "1", "20");
                }
            });
        }
    }

    /**
     * clearTopics and appendToList need topics and adapter, which exist only after renderTopics
     * has accepted a list.
     */
    private void clearTopics() {
        topics.clear();
        adapter.notifyDataSetChanged();
    }

    private void appendToList(List<ThemeContent> list) {
        topics.addAll(list);
        adapter.notifyDataSetChanged();
    }
}
