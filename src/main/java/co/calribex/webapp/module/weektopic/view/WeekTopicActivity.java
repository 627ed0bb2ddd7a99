/*
 * Shows the week's topic list in a pull-to-refresh RecyclerView, with data fetched through
 * WeekTopicPresenter. initViews builds the layout and starts the first load. The presenter answers
 * that load with showTopics or showLoadError, and a later pull with showRefreshedTopics or
 * showRefreshError. The first result sets themeList and builds a new adapter, while a refresh
 * empties and refills that same list. A load error swaps the list for an error view, and tapping
 * that view retries the first load.
 */
package co.calribex.webapp.module.weektopic.view;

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
import co.calribex.webapp.module.weektopic.presenter.WeekTopicPresenter;
import co.calribex.webapp.module.weektopic.contract.WeekTopicContract;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class WeekTopicActivity extends BaseActivity<WeekTopicPresenter> implements WeekTopicContract.WeekTopicView {

    private boolean loadingMore;
    private int page = 1;

    /**
     * Holds the list last passed to showThemes. It is null until the first load succeeds, which is
     * the condition onRefreshBegin checks.
     */
    private List<ThemeContent> themeList;

    private SLoadingRecyclerView recyclerView;

    private ThemeContentAdapter themeAdapter;
    private HeaderRecyclerAdapter headerAdapter;

    private PtrFrameLayout refreshLayout;

    /**
     * Inflated from its ViewStub on the first load error and kept, because a ViewStub can be
     * inflated only once. It is null until then.
     */
    private View networkErrorView;
    /**
     * Inflated without a parent so that showThemes can attach it with
     * RecyclerViewUtils.setFooterView. showRefreshedTopics hides it and resets its contents.
     */
    private View footerView;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.str_week_topic));
        setBackButton();
        setBaseContentView(R.layout.act_weektopic);
        findViews();
        loadData();
        setListeners();
    }

    @Override
    protected void initPresenter() {
        // Attaches this activity as the view that receives the presenter's show callbacks.
        mPresenter = new WeekTopicPresenter();
        mPresenter.setPresenter(this);
    }

    private void findViews() {
        footerView = getLayoutInflater().inflate(R.layout.layout_load_footer, null, false);

        refreshLayout = (PtrFrameLayout)findViewById(R.id.ptr_week);
        recyclerView = (SLoadingRecyclerView)findViewById(R.id.rv_week);

        RefreshBeeHeader header = new RefreshBeeHeader(this);

        // The same RefreshBeeHeader is added both as the pull header and as a UI handler, so it
        // receives the pull's progress and completion events.
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
    }
    //===============================
    //          Logic Code
    //===============================

    private void loadData() {
        mPresenter.loadWeekTopics();
    }

    private void setListeners() {
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // A refresh is requested only after a first list has been shown. Before that
                // themeList is null, and the pull is answered with refreshLayout.refreshComplete() directly, as
                // the refresh result handlers do.
                if (CheckUtils.isNotNull(themeList)) {
                    mPresenter.refreshWeekTopics();
                } else {
                    refreshLayout.refreshComplete();
                }
            }
        });

        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(View view) {
            }
        });
    }

    @Override
    protected void initWidgetClick(View view) {
        // Only the left title button is handled. Clicks on any other id are ignored.
        switch (view.getId()) {
            case R.id.tv_left_title:
                onBackPressed();
                break;
            default :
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
    public void showTopics(List<ThemeContent> themes) {
        showThemes(themes);
    }

    @Override
    public void showLoadError() {
        showNetworkError();
    }

    @Override
    public void showRefreshedTopics(List<ThemeContent> themes) {
        // themeList is the same list object that showThemes handed to ThemeContentAdapter, so it
        // is emptied and refilled in place and the adapter is notified, instead of building a new
        // adapter.
        clearThemes();

        appendThemes(themes);

        // Ends the pull indicator that onRefreshBegin left running.
        refreshLayout.refreshComplete();

        page = 1;
        loadingMore = false;

        // Hides the footer and restores its loading text and progress bar.
        footerView.setVisibility(View.GONE);
        ((TextView)footerView.findViewById(R.id.footer_text_view)).setText(getResources().getString(R.string.str_loading));
        footerView.findViewById(R.id.pb_more_loading).setVisibility(View.VISIBLE);
    }

    @Override
    public void showRefreshError() {
        // Ends the pull indicator. The list shown before the pull stays as it was.
        refreshLayout.refreshComplete();

        showShortToast(getString(R.string.str_refresh_error));
    }

    //===============================
    //          UI Widget
    //===============================

    private void clearThemes() {
        // Requires showThemes to have run, since themeList and themeAdapter are null before it.
        // onRefreshBegin requests a refresh only once themeList is set.
        themeList.clear();
        themeAdapter.notifyDataSetChanged();
    }

    private void appendThemes(List<ThemeContent> themes) {
        themeList.addAll(themes);
        themeAdapter.notifyDataSetChanged();
    }

    private void showThemes(List<ThemeContent> themes) {
        // themeList and the new ThemeContentAdapter get the same list object. clearThemes and
        // appendThemes later change that list in place and notify the adapter.
        themeList = themes;

        refreshLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);

        // Hides an error view left from an earlier failed load, for example after a retry tap
        // succeeds.
        if (CheckUtils.isNotNull(networkErrorView)) {
            networkErrorView.setVisibility(View.GONE);
        }

        themeAdapter = new ThemeContentAdapter(this, themes);
        // The header adapter wraps the content adapter so the footer can be placed below the
        // items.
        headerAdapter = new HeaderRecyclerAdapter(themeAdapter);

        recyclerView.setAdapter(headerAdapter);

        RecyclerViewUtils.setFooterView(recyclerView, footerView);

        themeAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                Bundle data = new Bundle();

                // The item is read from themeList at tap time, so it reflects any refresh. Only a
                // dataType of exactly "course" opens the course screen with iCID. Any other value,
                // null included, opens ActyActivity with iEID.
                if ("course".equals(themeList.get(pos).dataType)) {
                    data.putString("iCID", themeList.get(pos).id);
                    startActivityByClass(CourseDetailActivity.class, data);
                } else {
                    data.putString("iEID", themeList.get(pos).id);
                    startActivityByClass(ActyActivity.class, data);
                }
            }
        });
    }

    private void showNetworkError() {
        refreshLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        // The stub is inflated on the first error only. Later errors show the view kept in
        // networkErrorView.
        if (CheckUtils.isNotNull(networkErrorView)) {
            networkErrorView.setVisibility(View.VISIBLE);
        } else {
            networkErrorView = ((ViewStub)findViewById(R.id.vstub_network_error)).inflate();
            networkErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap reruns the first load. If it succeeds, showThemes hides this view
                    // again.
                    mPresenter.loadWeekTopics();
                }
            });
        }
    }

}
