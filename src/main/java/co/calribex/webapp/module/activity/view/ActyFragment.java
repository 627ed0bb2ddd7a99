/*
 * Shows the logged-in user's activity list inside HomeActivity, or a login prompt when no one is
 * logged in. initData reads the login flag from UserPrefs and asks CollectionPresenter to load.
 * The presenter answers through the CollectionView callbacks: a first result builds the adapter in
 * showContent, a refresh swaps items in place, and an error shows a network-error view whose click
 * retries the load. Pull-to-refresh and the EventBus events "refresh", "login" and "exit" drive
 * reloads and clearing. The host activity must be a HomeActivity that also implements Callback,
 * because onAttach casts it to both.
 */
package co.calribex.webapp.module.activity.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;

import co.calribex.webapp.R;
import co.calribex.webapp.adapter.ActivitysAdapter;
import co.calribex.webapp.base.BaseFragment;
import co.calribex.webapp.common.callback.Callback;
import co.calribex.webapp.common.callback.ItemClickListener;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.views.RefreshBeeHeader;
import co.calribex.webapp.common.views.SLoadingRecyclerView;
import co.calribex.webapp.common.views.recyclerview.HeaderRecyclerAdapter;
import co.calribex.webapp.common.views.recyclerview.RecyclerViewUtils;
import co.calribex.webapp.entity.Activitys;
import co.calribex.webapp.entity.Category;
import co.calribex.webapp.entity.eventbus.MessageEvent;
import co.calribex.webapp.module.collection.contract.CollectionContract;
import co.calribex.webapp.module.collection.presenter.CollectionPresenter;
import co.calribex.webapp.module.home.view.HomeActivity;
import co.calribex.webapp.module.login.view.LoginRegistActivity;
import co.calribex.webapp.prefs.UserPrefs;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ActivityFragment
 */
public class ActyFragment extends BaseFragment<CollectionPresenter> implements View.OnClickListener, CollectionContract.CollectionView {
    private Button btnNoLogin;
    private Button btnBrowse;
    private PtrFrameLayout ptrMain;
    private SLoadingRecyclerView mRvCollection;
    private LinearLayout llyContent;

    private boolean isLoading;
    private boolean isLoadingOver;
    private boolean isLogin;

    private int mCurrentPage = 1;
    private View rootView;
    private View viewNetWork;
    private View footerView;

    private ActivitysAdapter mActyCollectionAdapter;
    private HeaderRecyclerAdapter mHeaderAndFooterRecyclerViewAdapter;

    /**
     * This is the same list object the adapter displays, so clearItem and addNewItem change it in
     * place and then notify the adapter. It stays null until the first showContent, and the
     * pull-to-refresh handler checks that.
     */
    private List<Activitys> mActivitysList;
    private Callback mBrowseCallback;
    private HomeActivity mHomeActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so both @Subscribe handlers receive
        // events for the fragment's whole life, even while its view is being recreated.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException if the host activity is not a HomeActivity or does
        // not implement Callback.
        this.mHomeActivity = (HomeActivity) activity;
        this.mBrowseCallback = (Callback) activity;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new CollectionPresenter();
        mPresenter.setPresenter(this);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across createView calls. When it is reused, it is first detached from
        // its old parent, because adding a view that already has a parent throws
        // IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_activity, container, false);
        }
        ViewGroup vg = (ViewGroup) rootView.getParent();
        if (vg != null) {
            vg.removeView(rootView);
        }

        return rootView;
    }

    @Override
    protected void initView() {
        // Inflated with no parent. It is attached as the list footer in showContent each time the
        // adapter is rebuilt.
        footerView = LayoutInflater.from(mHomeActivity).inflate(R.layout.layout_load_footer, null, false);
        btnNoLogin = (Button) rootView.findViewById(R.id.btn_hint);
        btnBrowse = (Button) rootView.findViewById(R.id.btn_browse);
        llyContent = (LinearLayout) rootView.findViewById(R.id.lly_content);
        ptrMain = (PtrFrameLayout) rootView.findViewById(R.id.ptr_main);
        mRvCollection = (SLoadingRecyclerView) rootView.findViewById(R.id.lv_activity);
        // The header is registered both as the header view and as a UI handler, so it receives the
        // pull-progress callbacks that animate it.
        RefreshBeeHeader header = new RefreshBeeHeader(getActivity());
        ptrMain.setHeaderView(header);
        ptrMain.addPtrUIHandler(header);

    }

    @Override
    protected void initData() {
        // 从配置文件获取用户是否登陆标志
        isLogin = UserPrefs.getInstance().getBoolean("user_is_login", false);
        if (isLogin) {
            // 已登陆就加载数据
            btnNoLogin.setVisibility(View.GONE);
            // The result arrives in getActivitysSuccess, or in getCollectionsError if the load
            // fails.
            mPresenter.loadCollections("2", "", "");

        } else {
            // In the logged-out state only the login button stays visible; the content and the
            // browse button are hidden.
            btnBrowse.setVisibility(View.GONE);
            // 未登陆就显示未登陆图片
            btnNoLogin.setVisibility(View.VISIBLE);
            llyContent.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        btnBrowse.setOnClickListener(this);
        btnNoLogin.setOnClickListener(this);

        ptrMain.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The presenter is only asked to refresh once a list has been shown. Before the
                // first load, this calls ptrMain.refreshComplete() directly, as the refresh result and error
                // handlers also do.
                if (CheckUtils.isNotNull(mActivitysList)) {
                    mPresenter.refreshCollections("2", "", "");
                } else {
                    ptrMain.refreshComplete();
                }
            }
        });
    }

    @Override
    public void showLoading() {
        showLoading(rootView);
    }

    @Override
    public void hideLoading() {
        hideLoading(rootView);
    }

    @Override
    public void showLoadingMore() {
    }

    @Override
    public void hideLoadingMore() {
    }

    @Override
    public void getCollectionsSuccess(List<Category> categories) {

    }

    @Override
    public void getActivitysSuccess(List<Activitys> activitys) {
        // An empty result shows the browse button instead of the content. For example, 0 items
        // sets llyContent to GONE and btnBrowse to VISIBLE. showContent still runs in that case,
        // so mActivitysList becomes non-null and later pull-to-refresh reaches the presenter.
        if (activitys.size() == 0) {
            llyContent.setVisibility(View.GONE);
            btnBrowse.setVisibility(View.VISIBLE);
        } else {
            llyContent.setVisibility(View.VISIBLE);
            btnBrowse.setVisibility(View.GONE);
        }

        showContent(activitys);
    }

    @Override
    public void getCollectionsError() {
        // A failed first load replaces every state button with the network-error view.
        showEmptyView();
    }

    @Override
    public void getMoreCollectionsSuccess(List<Category> collections) {

    }

    @Override
    public void getMoreCollectionsError() {
        // 获取更多失败
    }

    @Override
    public void refreshActivitysSuccess(List<Activitys> activitys) {
        // Once an adapter exists, the new items replace the old ones inside the same list, so the
        // adapter does not need to be rebuilt. Before that, the result goes through showContent,
        // just like a first load.
        if (mActyCollectionAdapter != null) {
            clearItem();
            addNewItem(activitys);
            ptrMain.refreshComplete();
            // A refresh starts the paging state over at page 1.
            mCurrentPage = 1;
            isLoadingOver = false;
        } else {
            showContent(activitys);
        }

        if (activitys.size() == 0) {
            llyContent.setVisibility(View.GONE);
            btnBrowse.setVisibility(View.VISIBLE);
        } else {
            llyContent.setVisibility(View.VISIBLE);
            btnBrowse.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshCollectionSuccess(List<Category> collections) {
    }

    @Override
    public void refreshCollectionError() {
        mHomeActivity.showShortToast(R.string.str_refresh_error);
        // Ends the pull animation, so the header does not keep spinning after a failed refresh.
        ptrMain.refreshComplete();
    }

    public void addCollectionSuccess(String iVID) {
    }

    public void addCollectionError() {
    }

    public void removeCollectionSuccess(String iVID) {
    }

    public void removeCollectionError() {
    }

    /**
     * 展示数据
     */
    private void showContent(List<Activitys> activities) {
        ptrMain.setVisibility(View.VISIBLE);
        mRvCollection.setVisibility(View.VISIBLE);

        if (CheckUtils.isNotNull(viewNetWork)) {
            viewNetWork.setVisibility(View.GONE);
        }

        // The incoming list is kept by reference and becomes the new adapter's backing list. Each
        // call replaces the previous adapter and its header wrapper.
        this.mActivitysList = activities;
        mActyCollectionAdapter = new ActivitysAdapter(getActivity(), mActivitysList);
        mHeaderAndFooterRecyclerViewAdapter = new HeaderRecyclerAdapter(mActyCollectionAdapter);
        mRvCollection.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        RecyclerViewUtils.setFooterView(mRvCollection, footerView);

        mActyCollectionAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Bundle bundle = new Bundle();
                // position indexes mActivitysList directly. The "iEID" extra passes the clicked
                // item's id to ActyActivity.
                bundle.putString("iEID", mActivitysList.get(position).iEID);
                mHomeActivity.startActivityByClass(ActyActivity.class, bundle);
            }
        });
    }

    /**
     * 显示网络错误视图
     */
    private void showEmptyView() {
        // Only the state buttons and the content are hidden here; ptrMain and the RecyclerView
        // keep their current visibility.
        llyContent.setVisibility(View.GONE);
        btnBrowse.setVisibility(View.GONE);
        btnNoLogin.setVisibility(View.GONE);

        if (CheckUtils.isNull(viewNetWork)) {
            // A ViewStub can be inflated only once, because after that it is no longer in the view
            // tree. So the error view is inflated on the first error and only made visible again
            // on later errors.
            viewNetWork = ((ViewStub) rootView.findViewById(R.id.vstub_network_error)).inflate();
            viewNetWork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the error view retries the initial load. Its result goes through
                    // getActivitysSuccess, whose showContent hides this view again.
                    mPresenter.loadCollections("2", "", "");
                }
            });
        } else {
            viewNetWork.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 清空所有数据
     */
    private void clearItem() {
        // The list is null before the first load, so clearing is skipped then. Whenever the list
        // is non-null the adapter is too, because showContent sets both.
        if (CheckUtils.isNotNull(mActivitysList)) {
            mActivitysList.clear();
            mActyCollectionAdapter.notifyDataSetChanged();
        }
    }

    private void addNewItem(List<Activitys> activities) {
        // This needs both the list and the adapter to exist. It is only called from
        // refreshActivitysSuccess after the adapter has been checked for null.
        mActivitysList.addAll(activities);
        mActyCollectionAdapter.notifyDataSetChanged();
    }

    /**
     * 退出登陆，清空数据
     */
    public void exitClear() {
        // Empties the shown list and resets the loading and paging state, so the next login starts
        // fresh. After that, only the login prompt is visible.
        clearItem();
        mCurrentPage = 1;
        isLoading = false;
        isLoadingOver = false;
        btnBrowse.setVisibility(View.GONE);
        llyContent.setVisibility(View.GONE);
        if (CheckUtils.isNotNull(viewNetWork)) {
            viewNetWork.setVisibility(View.GONE);
        }
        btnNoLogin.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_hint:
                Intent loginIntent = new Intent(getActivity(), LoginRegistActivity.class);
                // Started through the host activity with request code 1, so the result is
                // delivered to the activity rather than to this fragment.
                getActivity().startActivityForResult(loginIntent, 1);

                break;
            case R.id.btn_browse:
                // mBrowseCallback is the host activity, cast in onAttach.
                mBrowseCallback.run();
                break;
        }
    }

    /**
     * 刷新收藏关键点
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleActivityCollection(MessageEvent event) {
        // Both subscriber methods receive every MessageEvent, and each one acts only on its own
        // eventType values; this one handles "refresh".
        String eventType = event.eventType;
        if (CheckUtils.isNotEmpty(eventType)) {
            if ("refresh".equals(eventType)) {
                refreshCollections();
            }
        }
    }

    /**
     * 登陆和退出事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginOrExitEvent(MessageEvent event) {
        String eventType = event.eventType;
        if (CheckUtils.isNotEmpty(eventType)) {
            // "exit" clears the list and shows the login prompt. "login" runs initData again,
            // which re-reads the flag and loads data.
            if ("exit".equals(eventType)) {
                //exit
                exitClear();
            } else if ("login".equals(eventType)) {
                //login
                initData();
            }
        }
    }

    /**
     * Like initData, but when logged in it goes through ptrMain.autoRefresh() instead of calling the
     * presenter directly.
     */
    private void refreshCollections() {
        // 从配置文件获取用户是否登陆标志
        isLogin = UserPrefs.getInstance().getBoolean("user_is_login", false);
        if (isLogin) {
            // 已登陆就加载数据
            btnNoLogin.setVisibility(View.GONE);
            // autoRefresh goes through onRefreshBegin. If no list has been shown yet, that handler
            // just completes the refresh without asking the presenter.
            ptrMain.autoRefresh();
        } else {
            btnBrowse.setVisibility(View.GONE);
            // 未登陆就显示未登陆图片
            btnNoLogin.setVisibility(View.VISIBLE);
            llyContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the bus keeps no reference to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
