/*
 * Shows the inbox as a paged list: it asks for page one with 20 rows on creation, renders the rows
 * or an empty message, and at the list end requests the next page and appends it. The page counter
 * and noMoreData flag decide whether another page is fetched. A first-load failure swaps the list
 * for an error view whose tap repeats the first-page load, and tapping a row opens ChatActivity
 * with that Inbox.
 */
package co.calribex.webapp.module.inbox.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.TextView;

import co.calribex.webapp.R;
import co.calribex.webapp.adapter.MessageAdapter;
import co.calribex.webapp.base.BaseActivity;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.views.LoadMoreListView;
import co.calribex.webapp.entity.Inbox;
import co.calribex.webapp.module.chat.view.ChatActivity;
import co.calribex.webapp.module.inbox.contract.InboxContract;
import co.calribex.webapp.module.inbox.presenter.InboxPresenter;

import java.util.List;

public class InBoxActivity extends BaseActivity<InboxPresenter> implements InboxContract.InboxView {
    private MessageAdapter adapter;
    private LoadMoreListView listView;
    private TextView emptyView;
    /**
     * Set by the first non-empty load and grown by appends; while it is null, load-more does
     * nothing.
     */
    private List<Inbox> inboxList;
    private View netErrorView;
    /**
     * Becomes true once a load-more returns no rows, after which no further page is requested.
     */
    private boolean noMoreData;
    /**
     * 1-based page of the last request; it is incremented before each load-more and taken back
     * when that load fails.
     */
    private int page = 1;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Views are bound before setListeners, which uses listView.
        bindViews();
        loadFirstPage();
        setListeners();
    }

    @Override
    protected void initPresenter() {
        mPresenter = new InboxPresenter();
        mPresenter.setPresenter(this);
    }

    private void bindViews() {
        setBackButton();
        setTitle(R.string.str_message);
        setBaseContentView(R.layout.act_message);

        listView = (LoadMoreListView) findViewById(R.id.lv_message);
        emptyView = (TextView) findViewById(R.id.tv_no_message);
    }

    private void loadFirstPage() {
        mPresenter.loadInbox("1", "20");
    }

    private void setListeners() {
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more runs only after a first load of more than 10 rows; with 8 rows from
                // page 1, scrolling to the end sends nothing. Otherwise page goes from 1 to 2 and
                // page 2 is requested with 20 rows.
                if (CheckUtils.isNotNull(inboxList) && inboxList.size() > 10 && !noMoreData) {
                    page++;
                    mPresenter.loadMoreInbox(String.valueOf(page), "20");
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("inbox", inboxList.get(position));
                startActivityByClass(ChatActivity.class, bundle);
            }
        });
    }

    @Override
    protected void initWidgetClick(View v) {
        switch (v.getId()) {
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
    public void showLoadMore() {
        listView.showLoadingMore();
    }

    @Override
    public void hideLoadMore() {
        listView.hideLoadingMore();
    }

    @Override
    public void showInbox(List<Inbox> inboxList) {
        renderInbox(inboxList);
    }

    @Override
    public void showNetError() {
        showNetErrorView();
    }

    @Override
    public void appendInbox(List<Inbox> inboxList) {
        if (inboxList.size() == 0) {
            noMoreData = true;
            // An empty page marks the end: the flag stops further requests and the list is told
            // through setNoMore.
            listView.setNoMore(true, true);
        } else {
            this.inboxList.addAll(inboxList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showLoadError() {
        // Undoing the increment means the next scroll asks for the same page again: if page 3
        // fails, page drops back to 2 and the next try requests 3.
        page--;
        showShortToast(R.string.str_load_error);
    }

    /**
     * 渲染数据
     */
    private void renderInbox(List<Inbox> inboxList) {
        if (CheckUtils.isNotNull(netErrorView)) {
            netErrorView.setVisibility(View.GONE);
        }
        // An empty first page only shows the empty message; inboxList and the adapter stay as they
        // were.
        if (inboxList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            this.inboxList = inboxList;
            // Each first-page result builds a fresh adapter over the new list, so a retry replaces
            // the rows rather than appending.
            adapter = new MessageAdapter(this, this.inboxList);
            listView.setAdapter(adapter);
        }
    }

    /**
     * 显示网络异常
     */
    private void showNetErrorView() {
        listView.setVisibility(View.GONE);
        // A ViewStub can be inflated only once, so the inflated view is kept and later errors only
        // make it visible again.
        if (CheckUtils.isNull(netErrorView)) {
            netErrorView = ((ViewStub) findViewById(R.id.viewstub_neterror)).inflate();
            netErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadFirstPage();
                }
            });
        } else {
            netErrorView.setVisibility(View.VISIBLE);
        }
    }
}
