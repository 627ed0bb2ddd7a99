/*
 * Shows the signed-in user's favourite courses as a paged list with pull-to-refresh, or a login
 * prompt when the user is signed out. It asks CollectionPresenter for type "1" in pages of 20 and
 * gets the results back through the CollectionView callbacks. Those callbacks switch the screen
 * between the list, an empty-state browse button and a network error view. The scroll listener and
 * those callbacks share the list field, the adapter built over that same list, and the pageIndex,
 * loadingMore and noMoreData flags. EventBus "login", "exit" and "refresh" events reload, reset or
 * re-check the screen, and the registration made in onCreate is undone in onDestroy.
 */
package co.calribex.webapp.module.collection;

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
import co.calribex.webapp.adapter.CategoryListAdapter;
import co.calribex.webapp.base.BaseFragment;
import co.calribex.webapp.common.callback.Callback;
import co.calribex.webapp.common.callback.ItemClickListener;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.views.RefreshBeeHeader;
import co.calribex.webapp.common.views.SLoadingRecyclerView;
import co.calribex.webapp.common.views.recyclerview.HeaderRecyclerAdapter;
import co.calribex.webapp.common.views.recyclerview.OnLoadMoreListener;
import co.calribex.webapp.common.views.recyclerview.RecyclerViewUtils;
import co.calribex.webapp.entity.Activitys;
import co.calribex.webapp.entity.Category;
import co.calribex.webapp.entity.eventbus.MessageEvent;
import co.calribex.webapp.module.collection.contract.CollectionContract;
import co.calribex.webapp.module.collection.presenter.CollectionPresenter;
import co.calribex.webapp.module.course.view.CourseDetailActivity;
import co.calribex.webapp.module.home.view.HomeActivity;
import co.calribex.webapp.module.login.view.LoginRegistActivity;
import co.calribex.webapp.prefs.UserPrefs;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectionFragment extends BaseFragment<CollectionPresenter>
        implements View.OnClickListener, CollectionContract.CollectionView{


    /**
     * Kept across createView calls so that the same view tree, and the child views found in it,
     * are reused.
     */
    private View rootView;

    /**
     * Read from the "user_is_login" preference, which is false when absent, in both initData and
     * refreshLoginState.
     */
    private boolean loggedIn;

    private LinearLayout contentLayout;

    /**
     * 当前页号
     */
    private int pageIndex = 1;

    private PtrFrameLayout ptrLayout;

    /**
     * 收藏的会员数据集合
     */
    private List<Category> collections;

    /**
     * 列表适配器
     */
    private CategoryListAdapter adapter;

    /**
     * recyclerAdapter to resolve headerview and footerview
     */
    private HeaderRecyclerAdapter recyclerAdapter;

    /**
     * recyclerview实现的listview
     */
    private SLoadingRecyclerView recyclerView;

    /**
     * 底部“正在加载”
     */
    private View loadMoreFooter;

    /**
     * 无出错时提示
     */
    private Button loginButton;
    private Button browseButton;
    /**
     * 网络错误提示
     */
    private View networkErrorView;

    /**
     * True while a next-page request is pending, so further scrolls to the bottom send no
     * duplicate request.
     */
    private boolean loadingMore;
    /**
     * Set once a next page comes back empty, and cleared again by a refresh or a reset.
     */
    private boolean noMoreData;
    private HomeActivity homeActivity;
    private Callback hostCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts need the host to be a HomeActivity that also implements Callback; otherwise
        // attaching throws ClassCastException.
        homeActivity = (HomeActivity) activity;
        hostCallback = (Callback)activity;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new CollectionPresenter();
        mPresenter.setPresenter(this);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        // The layout is inflated only once, and later calls return the kept view.
        if (rootView == null) {
            rootView = inflater
                    .inflate(R.layout.fragment_collection, container, false);
        }
        // A reused view may still sit in its previous container, and Android lets a view have only
        // one parent, so it is detached before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void initView() {
        // Inflated without a parent; setupCollectionList attaches it as the list footer.
        loadMoreFooter = LayoutInflater.from(homeActivity).inflate(R.layout.layout_load_footer,
                null, false);
        loginButton = (Button) rootView
                .findViewById(R.id.btn_hint);
        browseButton = (Button) rootView
                .findViewById(R.id.btn_browse);
        ptrLayout = (PtrFrameLayout) rootView.findViewById(R.id.ptr_main);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.lly_content);
        recyclerView = (SLoadingRecyclerView) rootView.findViewById(R.id.lv_collection);
        final RefreshBeeHeader header = new RefreshBeeHeader(getActivity());
        // The header is also registered as a UI handler so that it follows the pull and refresh
        // progress.
        ptrLayout.setHeaderView(header);
        ptrLayout.addPtrUIHandler(header);
    }

    @Override
    protected void initData() {
        // 根据用户登录状态来请求数据，并提示不同的界面
        loggedIn = UserPrefs.getInstance().getBoolean("user_is_login", false);
        if (loggedIn) {
            loginButton.setVisibility(View.GONE);
            // Type "1" asks for course favourites: the first page, 20 rows.
            mPresenter.loadCollections("1", "1", "20");
        } else {
            // When signed out, only the login button stays visible.
            browseButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        browseButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh is requested only once a list has loaded. Otherwise the header is
                // released at once, since it stays shown until refreshComplete is called.
                if (CheckUtils.isNotNull(collections)) {
                    mPresenter.refreshCollections("1", "1", "20");
                } else {
                    ptrLayout.refreshComplete();
                }
            }
        });

        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(View view) {
                // A first page with fewer than 20 items has no next page, so for example 12
                // favourites never trigger a page-2 request.
                if (collections.size() < 20) return;
                //直接判断页面是否滚动到最底部，加载更多
                if (!noMoreData && !loadingMore) {
                    // The page number is raised before the request, so from page 1 this asks for
                    // "2"; getMoreCollectionsError lowers it again.
                    pageIndex++;
                    loadingMore = true;
                    mPresenter.loadMoreCollections("1", String.valueOf(pageIndex), "20");
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_hint:
                Intent intent = new Intent(getActivity(), LoginRegistActivity.class);
                // Started through the host activity, so the login result goes to that activity,
                // not to this fragment.
                getActivity().startActivityForResult(intent, 1);
                break;
            case R.id.btn_browse:
                // The browse action is handed to the host.
                hostCallback.run();
                break;
            default:
                break;
        }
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
        loadMoreFooter.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingMore() {
        loadMoreFooter.setVisibility(View.GONE);
    }

    @Override
    public void getCollectionsSuccess(List<Category> collections) {
        // An empty result hides the list area and offers the browse button instead.
        if (collections.size() == 0) {
            contentLayout.setVisibility(View.GONE);
            browseButton.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            browseButton.setVisibility(View.GONE);
        }
        // Builds a new adapter over the received list each time a first page arrives.
        setupCollectionList(collections);
    }

    /**
     * Left empty: this fragment only ever requests type "1", which the model routes to the course
     * callbacks.
     */
    @Override
    public void getActivitysSuccess(List<Activitys> activitys) {

    }

    @Override
    public void getCollectionsError() {
        // 显示网络错误，点击重新加载
        showNetworkError();
    }

    @Override
    public void getMoreCollectionsSuccess(List<Category> collections) {
        // Cleared first, whatever the outcome, so the next scroll to the bottom can ask again.
        loadingMore = false;
        if (collections.size() == 0) {
            // 没有更多数据
            noMoreData = true;
        } else {
            // Appends to the list the adapter holds, then redraws.
            this.collections.addAll(collections);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getMoreCollectionsError() {
        loadingMore = false;
        // The failed page is asked for again on the next scroll to the bottom.
        pageIndex--;
        loadMoreFooter.setVisibility(View.GONE);
        homeActivity.showShortToast(R.string.str_load_error);
    }

    /**
     * Empty for the same reason as getActivitysSuccess.
     */
    @Override
    public void refreshActivitysSuccess(List<Activitys> activitys) {

    }

    @Override
    public void refreshCollectionSuccess(List<Category> collections) {
        // With an adapter in place the list is refilled in place; otherwise a new list and adapter
        // are built.
        if (this.adapter != null) {
            clearCollections();
            appendCollections(collections);
            ptrLayout.refreshComplete();
            // Paging restarts here, so the next load-more asks for page 2 and runs again even
            // after an earlier empty page.
            pageIndex = 1;
            noMoreData = false;
        } else {
            setupCollectionList(collections);
        }
        // The same empty-state switch as after a first load.
        if (collections.size() == 0) {
            contentLayout.setVisibility(View.GONE);
            browseButton.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            browseButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshCollectionError() {
        homeActivity.showShortToast(R.string.str_refresh_error);
        // Ends the refresh even on failure, so the header does not stay pulled down.
        ptrLayout.refreshComplete();
    }

    /**
     * 设置列表数据
     * @param collections 要设置的数据
     */
    private void setupCollectionList(List<Category> collections) {
        ptrLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);

        // Hides an error view left over from an earlier failed load; this field stays null until
        // the first error.
        if (CheckUtils.isNotNull(networkErrorView)) {
            networkErrorView.setVisibility(View.GONE);
        }
        // The field and the adapter share this list, and the later clears and appends rely on
        // that.
        this.collections = collections;
        adapter = new CategoryListAdapter(homeActivity, this.collections);
        // The wrapper lets the list carry the loading footer.
        recyclerAdapter = new HeaderRecyclerAdapter(adapter);
        recyclerView.setAdapter(recyclerAdapter);
        RecyclerViewUtils.setFooterView(recyclerView, loadMoreFooter);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                Bundle bundle = new Bundle();
                // Opens the course detail for the clicked item, identified by its iCID.
                bundle.putString("iCID", CollectionFragment.this.collections.get(pos).iCID);
                homeActivity.startActivityByClass(CourseDetailActivity.class, bundle);
            }
        });
    }

    /**
     * 显示网络错误并设置刷新事件
     */
    private void showNetworkError() {
        contentLayout.setVisibility(View.GONE);
        browseButton.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        // A ViewStub can be inflated only once and leaves the layout afterwards, so the inflated
        // view is kept and only shown again on later errors.
        if (CheckUtils.isNull(networkErrorView)) {
            // network error layout
            networkErrorView = ((ViewStub)rootView.findViewById(R.id.vstub_network_error)).inflate();
            networkErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the error view retries the first page.
                    mPresenter.loadCollections("1", "1", "20");
                }
            });
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 当前集合中公开课即再次添加是从0重新开始
     *
     */
    private void clearCollections() {
        // Cleared in place rather than replaced, so the adapter keeps pointing at the same list.
        if (CheckUtils.isNotNull(collections)) {
            this.collections.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 将新加载的数据拼接到集合里
     *
     * @param collections List<Category> 要添加的数据
     */
    private void appendCollections(List<Category> collections) {
        // Needs the list and adapter that setupCollectionList has already set up.
        this.collections.addAll(collections);
        adapter.notifyDataSetChanged();
    }

    /**
     * user logged out, should reset Collection data & view
     */
    public void resetCollections() {
        clearCollections();
        // Paging goes back to its starting values, so a later login starts from page 1 with
        // load-more enabled.
        pageIndex = 1;
        loadingMore = false;
        noMoreData = false;
        browseButton.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        if (CheckUtils.isNotNull(networkErrorView)) {
            networkErrorView.setVisibility(View.GONE);
        }
        // Only the login prompt stays visible.
        loginButton.setVisibility(View.VISIBLE);
    }

    /**
     * @param event {@link MessageEvent}
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCourseCollection(MessageEvent event) {
        // Every MessageEvent reaches both subscriber methods, and this one acts only on "refresh".
        String msg = event.eventType;
        if(CheckUtils.isNotEmpty(msg) && "refresh".equals(msg)) {
            refreshLoginState();
        }
    }

    /**
     * 处理登录或退出事件
     *
     * @param event {@link MessageEvent}
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginOrExitEvent(MessageEvent event) {
        String eventType = event.eventType;
        if (CheckUtils.isNotEmpty(eventType)) {
            // "exit" clears the list and shows the login prompt, while "login" loads page 1
            // through initData.
            if("exit".equals(eventType)) {
                resetCollections();
            } else if ("login".equals(eventType)) {
                initData();
            }
        }
    }

    /**
     * 根据登录状态更新界面
     */
    private void refreshLoginState() {
        loggedIn = UserPrefs.getInstance().getBoolean("user_is_login", false);
        if (loggedIn) {
            loginButton.setVisibility(View.GONE);
            // autoRefresh runs onRefreshBegin, which requests data only if a list has loaded.
            ptrLayout.autoRefresh();
        } else {
            browseButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery to the destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
