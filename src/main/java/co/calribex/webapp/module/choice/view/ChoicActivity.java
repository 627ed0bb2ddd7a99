/*
 * Shows a paged list of Choice items with pull-to-refresh and scroll-to-load-more, sending
 * requests through ChoicePresenter and taking results through the ChoiceView methods. The first
 * load asks for page "1" of size "20" and builds the adapter around the returned list. A refresh
 * refills that same list and resets paging, and load-more appends pages tracked by page,
 * isLoadingMore and noMoreData. A failed first load hides the list and shows an error view that
 * retries the first load when tapped, and tapping an item opens CourseDetailActivity with its
 * iCID.
 */
package co.calribex.webapp.module.choice.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import co.calribex.webapp.R;
import co.calribex.webapp.adapter.ChoiceAdapter;
import co.calribex.webapp.base.BaseActivity;
import co.calribex.webapp.common.callback.ItemClickListener;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.views.RefreshBeeHeader;
import co.calribex.webapp.common.views.SLoadingRecyclerView;
import co.calribex.webapp.common.views.recyclerview.HeaderRecyclerAdapter;
import co.calribex.webapp.common.views.recyclerview.OnLoadMoreListener;
import co.calribex.webapp.common.views.recyclerview.RecyclerViewUtils;
import co.calribex.webapp.entity.Choice;
import co.calribex.webapp.module.choice.contract.ChoiceContract;
import co.calribex.webapp.module.choice.presenter.ChoicePresenter;
import co.calribex.webapp.module.course.view.CourseDetailActivity;
import co.calribex.webapp.prefs.UserPrefs;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class ChoicActivity extends BaseActivity<ChoicePresenter> implements ChoiceContract.ChoiceView {

    private PtrFrameLayout refreshLayout;

    private SLoadingRecyclerView recyclerView;
    private HeaderRecyclerAdapter wrapperAdapter;

    private List<Choice> choices;
    private ChoiceAdapter adapter;
    private View footerView;
    private View networkErrorView;

    private boolean isLoggedIn;
    /**
     * Set when a load-more is sent and cleared on its success or failure, so a scroll cannot start
     * a second page request while one is pending.
     */
    private boolean isLoadingMore;
    /**
     * Set when a load-more returns an empty list, which stops further load-more until a refresh
     * clears it.
     */
    private boolean noMoreData;
    /**
     * This is the last page requested. It rises by one per load-more, falls back by one when that
     * load-more fails, and goes back to 1 after a refresh.
     */
    private int page = 1;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.str_choic);
        setBackButton();
        // The layout must be set before bindViews, which looks up views inside it.
        setBaseContentView(R.layout.act_choic);
        bindViews();
        loadData();
        bindListeners();
    }

    @Override
    protected void initPresenter() {
        mPresenter = new ChoicePresenter();
        mPresenter.setPresenter(this);
    }

    private void bindViews() {
        // Inflated without a parent; setupAdapter attaches it to the list as a footer once data
        // arrives.
        footerView = getLayoutInflater().inflate(R.layout.layout_load_footer, null, false);

        refreshLayout = (PtrFrameLayout) findViewById(R.id.ptr_choic);
        recyclerView = (SLoadingRecyclerView)findViewById(R.id.rv_choic);

        RefreshBeeHeader header = new RefreshBeeHeader(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
    }

    private void loadData() {
        // The login flag is read once here and reused unchanged by the refresh, load-more and
        // retry requests.
        isLoggedIn = UserPrefs.getInstance().getBoolean("user_is_login", false);
        mPresenter.loadChoices(isLoggedIn, "1", "20");
    }

    private void bindListeners() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh is sent only once a first load has produced a list, since
                // showRefreshedChoices refills choices in place; otherwise the pull ends at once.
                if (CheckUtils.isNotNull(choices)) {
                    mPresenter.refreshChoices(isLoggedIn, "1", "20");
                } else {
                    refreshLayout.refreshComplete();
                }
            }
        });

        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(View currentView) {
                // Example: page is 1 after the first load, so the first load-more requests "2". If
                // it fails, showLoadMoreFailure sets page back to 1 and the next scroll asks for
                // "2" again.
                if (!noMoreData && !isLoadingMore) {
                    page++;
                    isLoadingMore = true;
                    mPresenter.loadMoreChoices(isLoggedIn, String.valueOf(page), "20");
                }
            }
        });
    }

    @Override
    protected void initWidgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title:
                onBackPressed();
                break;
            default:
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
    public void showChoices(List<Choice> list) {
        setupAdapter(list);
    }

    @Override
    public void showLoadError() {
        showErrorView();
    }

    @Override
    public void showMoreChoices(List<Choice> list) {
        isLoadingMore = false;
        // An empty page is taken as the end of the data: nothing is appended and noMoreData blocks
        // later load-more.
        if (list.size() == 0) {
            noMoreData = true;
        } else {
            // New items are appended in place to the list the adapter was built with, then the
            // adapter is notified.
            choices.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showLoadMoreFailure() {
        isLoadingMore = false;
        // Undoes the increment made in onLoadMore, so the failed page is requested again on the
        // next scroll.
        page--;
        footerView.setVisibility(View.GONE);
        showShortToast(getString(R.string.str_load_error));
    }

    @Override
    public void showRefreshedChoices(List<Choice> list) {
        // The list is refilled in place rather than rebuilt through setupAdapter, so the adapter
        // and footer already set up stay in use.
        clearChoices();
        addChoices(list);
        refreshLayout.refreshComplete();
        // Paging restarts after a refresh, so the next load-more asks for page 2 and an earlier
        // end-of-data flag no longer blocks it.
        page = 1;
        noMoreData =false;
    }

    @Override
    public void showRefreshFailure() {
        refreshLayout.refreshComplete();
        showShortToast(getString(R.string.str_refresh_error));
    }

    private void addChoices(List<Choice> list) {
        choices.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void clearChoices() {
        choices.clear();
        adapter.notifyDataSetChanged();
    }

    private void setupAdapter(List<Choice> list) {
        // The list passed in is kept as-is, and later load-more and refresh calls change this same
        // object in place.
        choices = list;

        // Also called after a retry from the error view, so it restores the list and hides the
        // error view if one was inflated.
        refreshLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        if (CheckUtils.isNotNull(networkErrorView)) {
            networkErrorView.setVisibility(View.GONE);
        }

        adapter = new ChoiceAdapter(this, choices);
        wrapperAdapter = new HeaderRecyclerAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);
        RecyclerViewUtils.addFooterView(recyclerView, footerView);
        recyclerView.setAdapter(wrapperAdapter);

        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The clicked position is used directly as an index into choices.
                Choice bean = choices.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("iCID", bean.iCID);
                startActivityByClass(CourseDetailActivity.class, bundle);
            }
        });
    }

    private void showErrorView() {
        refreshLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        // A ViewStub can be inflated only once, so it is inflated on the first error and only
        // shown again on later ones.
        if (CheckUtils.isNotNull(networkErrorView)) {
            networkErrorView.setVisibility(View.VISIBLE);
        } else {
            networkErrorView = ((ViewStub) findViewById(R.id.vstub_network_error)).inflate();
            networkErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A retry repeats the first load for page "1", which shows the loading dialog
                    // again and on success rebuilds the adapter through setupAdapter.
                    mPresenter.loadChoices(isLoggedIn, "1", "20");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
