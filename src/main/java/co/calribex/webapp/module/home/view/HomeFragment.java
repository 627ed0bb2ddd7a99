/*
 * Builds the home tab: a list of main content with a header that holds an auto-turning banner and
 * a horizontal strip of topics. initData fills each of the three lists either from the
 * DatabaseHelper cache or by asking HomePresenter; the presenter answers through the show and
 * refresh callbacks, which display the data and write the JSON back to the cache. Pull to refresh
 * reloads all three, and the refresh callbacks change the existing lists in place. A single Baidu
 * location fix stores latitude, longitude and city in SystemPrefs. Banner taps come in as EventBus
 * MessageEvents and open a course or event page.
 */
package co.calribex.webapp.module.home.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.calribex.webapp.R;
import co.calribex.webapp.adapter.HomeBannerFactory;
import co.calribex.webapp.adapter.HomeContentAdapter;
import co.calribex.webapp.adapter.HomeTagAdapter;
import co.calribex.webapp.base.BaseFragment;
import co.calribex.webapp.common.callback.ItemClickListener;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.DatabaseHelper;
import co.calribex.webapp.common.utils.NetworkUtils;
import co.calribex.webapp.common.utils.ScreenUtils;
import co.calribex.webapp.common.utils.ToastUtils;
import co.calribex.webapp.common.views.HorizontalListView;
import co.calribex.webapp.common.views.PickerDialog;
import co.calribex.webapp.common.views.RefreshBeeHeader;
import co.calribex.webapp.common.views.SLoadingRecyclerView;
import co.calribex.webapp.common.views.recyclerview.HeaderRecyclerAdapter;
import co.calribex.webapp.common.views.recyclerview.OnLoadMoreListener;
import co.calribex.webapp.common.views.recyclerview.RecyclerViewUtils;
import co.calribex.webapp.common.views.viewpagerbanner.ConvenientBanner;
import co.calribex.webapp.common.views.viewpagerbanner.holder.HolderCreator;
import co.calribex.webapp.entity.HomeBanner;
import co.calribex.webapp.entity.MainContent;
import co.calribex.webapp.entity.Topic;
import co.calribex.webapp.entity.eventbus.MessageEvent;
import co.calribex.webapp.module.activity.view.ActyActivity;
import co.calribex.webapp.module.choice.view.ChoicActivity;
import co.calribex.webapp.module.course.view.CourseDetailActivity;
import co.calribex.webapp.module.home.contract.HomeContract;
import co.calribex.webapp.module.home.presenter.HomePresenter;
import co.calribex.webapp.module.inbox.view.InBoxActivity;
import co.calribex.webapp.module.login.view.LoginRegistActivity;
import co.calribex.webapp.module.map.view.SurroundingMapActivity;
import co.calribex.webapp.module.topic.view.TopicActivitty;
import co.calribex.webapp.module.weektopic.view.WeekTopicActivity;
import co.calribex.webapp.prefs.SystemPrefs;
import co.calribex.webapp.prefs.UserPrefs;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The list fields hold the lists last given to the adapters; the clear and append helpers change
 * those same lists.
 */
public class HomeFragment extends BaseFragment<HomePresenter> implements View.OnClickListener, HomeContract.HomeView {

    private SLoadingRecyclerView recyclerView;
    private HomeContentAdapter mainAdapter;
    private HeaderRecyclerAdapter headerAdapter;
    private HomeTagAdapter topicAdapter;
    private ConvenientBanner banner;
    private View headerView;
    private View footerView;
    private View rootView;
    private View networkErrorView;
    private TextView titleText;
    private TextView leftTitle;
    private TextView rightTitle;
    private HomeActivity homeActivity;
    private HomeBannerFactory bannerAdapter;
    private LocationClientOption locationOption;
    private LocationClient locationClient;
    private List<MainContent> mainContents;
    private List<HomeBanner> banners;
    private List<Topic> topics;
    private PtrFrameLayout refreshLayout;
    private DatabaseHelper cacheManager;
    /**
     * The three loaded flags record whether a cache entry existed for each list when initData last
     * ran; they are passed to saveCache.
     */
    private boolean recommendLoaded;
    private boolean nearLoaded;
    private boolean mainLoaded;
    /**
     * Reset to 1 when a refresh replaces the main list.
     */
    private int pageIndex = 1;
    private boolean loadingMore;
    private HorizontalListView weekList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, not just its view, and unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment can only be attached to a HomeActivity; any other host
        // throws ClassCastException.
        homeActivity = (HomeActivity) context;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new HomePresenter();
        mPresenter.attachView(this);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept and reused when the view is created again. It is first taken off its
        // old parent, because a view that still has a parent cannot be added to a new one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
        } else {
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) {
                vg.removeView(rootView);
            }
        }
        return rootView;
    }


    @Override
    protected void initView() {
        // The header and footer are inflated with no parent; showMainList attaches them to the
        // recycler view.
        headerView = LayoutInflater.from(homeActivity).inflate(R.layout.layout_home_head, null);
        footerView = LayoutInflater.from(homeActivity).inflate(R.layout.layout_load_footer, null);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        weekList = (HorizontalListView) headerView.findViewById(R.id.hlv_week_recommend);
        banner = (ConvenientBanner) headerView.findViewById(R.id.vp_banner);
        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.ptr_main);
        leftTitle = (TextView) rootView.findViewById(R.id.tv_left_title);
        rightTitle = (TextView) rootView.findViewById(R.id.tv_right_first_title);
        recyclerView = (SLoadingRecyclerView) rootView.findViewById(R.id.rv_home);
        // The same header object is both the refresh header view and a UI handler, so it follows
        // the pull progress.
        RefreshBeeHeader header = new RefreshBeeHeader(homeActivity);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        // Stops sideways swipes, such as on the banner, from starting a pull to refresh.
        refreshLayout.disableWhenHorizontalMove(true);
        setTitleBarPadding();
    }

    /**
     * 设置标题栏上边距为状态栏高度
     */
    private void setTitleBarPadding() {
        // Pushes the title bar below the status bar. Example: a status bar 72 px high gives
        // margins (0, 72, 0, 0).
        RelativeLayout rootTitle = (RelativeLayout) rootView.findViewById(R.id.rl_root_title_base);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(homeActivity);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) rootTitle.getLayoutParams();
        mlp.setMargins(0, statusBarHeight, 0, 0);
        rootTitle.setLayoutParams(mlp);
    }

    @Override
    protected void initData() {
        titleText.setText(getResources().getString(R.string.str_home));
        cacheManager = DatabaseHelper.getInstance(homeActivity.getApplicationContext());
        // The cache keys are "main_list", "naer_list" and "recommend_list"; the save calls below
        // must use the same strings.
        mainLoaded = mPresenter.hasCache(cacheManager, "main_list");
        nearLoaded = mPresenter.hasCache(cacheManager, "naer_list");
        recommendLoaded = mPresenter.hasCache(cacheManager, "recommend_list");

        // Online, each list is shown from the cache only if it exists and has not expired;
        // otherwise it is fetched. So an expired banner cache with a fresh main cache shows the
        // main list at once and fetches only the banners.
        if (NetworkUtils.isNetworkAvailable()) {//有网络
            if (mainLoaded && !mPresenter.isCacheExpired(cacheManager, "main_list")) {
                List<MainContent> mainContents = mPresenter.getMainContentCache(cacheManager, "main_list");
                hideLoading();
                showMainList(mainContents);
            } else {
                // The answer comes back through showMainContent or showMainContentError.
                mPresenter.loadMainContent("1", "");
            }

            if (nearLoaded && !mPresenter.isCacheExpired(cacheManager, "naer_list")) {
                List<Topic> topics = mPresenter.getTopicsCache(cacheManager, "naer_list");
                showTopics(topics);
            } else {
                mPresenter.loadTopics();
            }

            if (recommendLoaded && !mPresenter.isCacheExpired(cacheManager, "recommend_list")) {
                List<HomeBanner> banners = mPresenter.getBannersCache(cacheManager, "recommend_list");
                showBanners(banners);
            } else {
                mPresenter.loadBanners("5");
            }
        } else {//没有网络
            // Offline, nothing shows unless the main list is cached. Banners and topics come from
            // the cache only in that case, so a cached banner list with no main list still leads
            // to the error view.
            if (mainLoaded) {
                List<MainContent> mainContents = mPresenter.getMainContentCache(cacheManager, "main_list");
                hideLoading();
                showMainList(mainContents);

                if (recommendLoaded) {
                    List<HomeBanner> banners = mPresenter.getBannersCache(cacheManager, "recommend_list");
                    showBanners(banners);
                }

                if (nearLoaded) {
                    List<Topic> topics = mPresenter.getTopicsCache(cacheManager, "naer_list");
                    showTopics(topics);
                }

            } else {
                showNetworkError();
            }
        }

        // Runs on every initData, including a retry from the error view.
        initLocation();
    }

    @Override
    protected void setListener() {
        leftTitle.setOnClickListener(this);
        rightTitle.setOnClickListener(this);
        // The scroll listener is attached but its load-more callback does nothing.
        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(View loadMoreView) {
            }
        });

        weekList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 2 of the strip open fixed screens; other positions do nothing.
                switch (position){
                    case 0://周边地图
                        homeActivity.startActivityByClass(SurroundingMapActivity.class);
                        break;
                    case 1://每周话题
                        homeActivity.startActivityByClass(WeekTopicActivity.class);
                        break;
                    case 2://精选
                        homeActivity.startActivityByClass(ChoicActivity.class);
                        break;
                }
            }
        });

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh only starts once a main list has been shown, because
                // showRefreshedMainContent clears and refills that list and adapter. Otherwise the
                // header is released at once so it does not stay spinning.
                if(CheckUtils.isNotNull(mainContents)){
                    mPresenter.refreshMainContent("1", "");
                    mPresenter.refreshBanners("5");
                    mPresenter.refreshTopics();
                }else {
                    refreshLayout.refreshComplete();
                }
            }
        });
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        locationClient = new LocationClient(homeActivity.getApplicationContext());
        locationOption = new LocationClientOption();
        // Mode, GPS, coordinate type, scan span 0 and address lookup are passed to the client as
        // given; the receiver stops the client after its first callback.
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationOption.setOpenGps(true);
        locationOption.setCoorType("bd0911");
        locationOption.setScanSpan(0);
        locationOption.setNeedDeviceDirect(true);
        locationOption.setIsNeedAddress(true);
        locationClient.setLocOption(locationOption);
        locationClient.registerLocationListener(new LocationReceiver());
        // The client is configured and its listener registered even when offline, but it is only
        // started when a network is there.
        if (NetworkUtils.isNetworkAvailable()) {
            locationClient.start();
        } else {
            ToastUtils.showShortRes(R.string.str_location_error_hint);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title:
                PickerDialog pickerDialog = PickerDialog.newInstance();
                pickerDialog.setLayoutRes(R.layout.layout_picker);
                // Uses the activity's framework FragmentManager, not the support one.
                pickerDialog.show(homeActivity.getFragmentManager(), "slideDialog");
                break;

            case R.id.tv_right_first_title:
                // Reads the login flag from UserPrefs each time rather than caching it.
                boolean isLogin = UserPrefs.getInstance().getBoolean("user_is_login", false);
                if (isLogin) {
                    homeActivity.startActivityByClass(InBoxActivity.class);
                } else {
                    Intent intent = new Intent(getActivity(), LoginRegistActivity.class);
                    // Started from the activity with request code 1, so the result goes to
                    // HomeActivity.onActivityResult, which forwards the (1,1) pair to
                    // MyselfFragment.
                    homeActivity.startActivityForResult(intent, 1);
                }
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

    /**
     * 首次显示banner
     */
    @Override
    public void showBanners(List<HomeBanner> list, String json) {
        showBanners(list);
        // The JSON is stored with the current time in milliseconds as text, the time that
        // isCacheExpired is later checked against.
        mPresenter.saveCache(cacheManager, "recommend_list", json, String.valueOf(System.currentTimeMillis()), recommendLoaded);
    }

    /**
     * 首次显示topic
     */
    @Override
    public void showTopics(List<Topic> list, String json) {
        showTopics(list);
        mPresenter.saveCache(cacheManager, "naer_list", json, String.valueOf(System.currentTimeMillis()), nearLoaded);
    }

    /**
     * 首次显示content
     */
    @Override
    public void showMainContent(List<MainContent> list, String json) {
        showMainList(list);
        mPresenter.saveCache(cacheManager, "main_list", json, String.valueOf(System.currentTimeMillis()), mainLoaded);
    }


    @Override
    public void showMainContentError() {
        showNetworkError();
    }

    @Override
    public void showRefreshedMainContent(List<MainContent> list, String json) {
        // Clears and refills the list the adapter was built with, then resets paging and ends the
        // pull animation. This needs showMainList to have run, which the refresh guard makes sure
        // of.
        clearMainList();
        appendMainList(list);
        refreshLayout.refreshComplete();
        pageIndex = 1;
        loadingMore = false;
        mPresenter.saveCache(cacheManager, "main_list", json, String.valueOf(System.currentTimeMillis()), mainLoaded);
    }

    @Override
    public void showMainContentRefreshError() {
        // A failed main refresh only ends the animation and shows a toast; the old list stays.
        refreshLayout.refreshComplete();
        homeActivity.showShortToast(getString(R.string.str_refresh_error));
    }

    @Override
    public void showRefreshedBanners(List<HomeBanner> list, String json) {
        // Banners that never loaded (failed first load, or no cache offline) are shown afresh.
        if (CheckUtils.isNull(banners)) {
            showBanners(list);
        } else {
            clearBanners();
            appendBanners(list);
        }
        // Goes back to the first page because the page list was replaced.
        banner.setcurrentitem(0);
        mPresenter.saveCache(cacheManager, "recommend_list", json, String.valueOf(System.currentTimeMillis()), recommendLoaded);
    }

    @Override
    public void showBannerRefreshError() {

    }

    @Override
    public void showRefreshedTopics(List<Topic> list, String json) {
        // Topics that never loaded are shown afresh, as with banners.
        if (CheckUtils.isNull(topics)) {
            showTopics(list);
        } else {
            clearTopics();
            appendTopics(list);
        }
        mPresenter.saveCache(cacheManager, "naer_list", json, String.valueOf(System.currentTimeMillis()), nearLoaded);
    }

    @Override
    public void showTopicRefreshError() {

    }

    /**
     * 清空主列表
     */
    private void clearMainList() {
        // Changes the list the adapter was built with in showMainList and then notifies the
        // adapter; assigning a new list here would leave the adapter on the old one.
        mainContents.clear();
        mainAdapter.notifyDataSetChanged();
    }

    /**
     * 追加主列表
     */
    private void appendMainList(List<MainContent> appendList) {
        mainContents.addAll(appendList);
        mainAdapter.notifyDataSetChanged();
    }

    /**
     * 清空banner列表
     */
    private void clearBanners() {
        banners.clear();
        banner.notifyDataSetChanged();
    }

    /**
     * 追加banner列表
     */
    private void appendBanners(List<HomeBanner> appendList) {
        // The banner view is notified directly, not through bannerAdapter.
        banners.addAll(appendList);
        banner.notifyDataSetChanged();
    }

    /**
     * 清空topic列表
     */
    private void clearTopics() {
        topics.clear();
        topicAdapter.notifyDataSetChanged();
    }

    /**
     * 追加topic列表
     */
    private void appendTopics(List<Topic> appendList) {
        topics.addAll(appendList);
        topicAdapter.notifyDataSetChanged();
    }

    /**
     * 显示轮播
     */
    private void showBanners(List<HomeBanner> homeBanners) {
        // Replaces the banner pages with a new factory each time. Every createHolder call returns
        // that same factory instance, and the page interval comes from R.integer.int_5000.
        this.banners = homeBanners;
        bannerAdapter = new HomeBannerFactory(homeActivity);
        banner.setPages(new HolderCreator() {
            @Override
            public Object createHolder() {
                return getBannerAdapter();
            }

            public HomeBannerFactory getBannerAdapter() {
                return bannerAdapter;
            }
        }, banners)
                .setPageIndicator(new int[]{R.drawable.dot_normal, R.drawable.dot_select});

        banner.startTurning(getResources().getInteger(R.integer.int_5000));
    }

    /**
     * 显示话题列表
     */
    private void showTopics(List<Topic> topicList) {
        // Builds a new adapter for the strip each time, so a cached list and a later refreshed one
        // never share an adapter.
        this.topics = topicList;
        topicAdapter = new HomeTagAdapter(homeActivity, this.topics);
        weekList.setAdapter(topicAdapter);
    }

    /**
     * 显示主列表
     */
    private void showMainList(List<MainContent> mainList) {
        // A list that CheckUtils reports as absent is ignored, and whatever is already on screen
        // stays.
        if (CheckUtils.isNotNull(mainList)) {
            mainContents = mainList;
            refreshLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            if (CheckUtils.isNotNull(networkErrorView)) {
                networkErrorView.setVisibility(View.GONE);
            }
            // Adapters are rebuilt on each call, and the header and footer are added to the new
            // wrapper after it is set on the recycler view.
            mainAdapter = new HomeContentAdapter(homeActivity, mainList);
            headerAdapter = new HeaderRecyclerAdapter(mainAdapter);
            recyclerView.setAdapter(headerAdapter);
            RecyclerViewUtils.addHeaderView(recyclerView, headerView);
            RecyclerViewUtils.addFooterView(recyclerView, footerView);
            mainAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Bundle bundle = new Bundle();
                    // dataType chooses the target: "course" opens the course page with iCID,
                    // "theme" opens the topic page with topicName and iTID, and any other value
                    // opens the event page with iEID. It reads mainContents when tapped, so after
                    // a refresh it uses the refreshed items.
                    if ("course".equals(mainContents.get(position).dataType)) {
                        bundle.putString("iCID", mainContents.get(position).id);
                        homeActivity.startActivityByClass(CourseDetailActivity.class, bundle);
                    } else if ("theme".equals(mainContents.get(position).dataType)) {
                        bundle.putString("topicName", mainContents.get(position).sName);
                        bundle.putString("iTID", mainContents.get(position).id);
                        homeActivity.startActivityByClass(TopicActivitty.class, bundle);
                    } else {
                        bundle.putString("iEID", mainContents.get(position).id);
                        homeActivity.startActivityByClass(ActyActivity.class, bundle);
                    }
                }
            });
        }
    }

    /**
     * 显示网络错误视图
     */
    private void showNetworkError() {
        refreshLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        // A ViewStub can only be inflated once, so later calls just show the view that was
        // inflated the first time.
        if (CheckUtils.isNull(networkErrorView)) {
            ViewStub errorStub = (ViewStub) rootView.findViewById(R.id.vstub_network_error);
            networkErrorView = errorStub.inflate();
            networkErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the error view runs the whole cache-or-network choice again.
                    initData();
                }
            });
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 定位接收器
     */
    class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Latitude and longitude are stored whenever a location object arrives.
            if (CheckUtils.isNotNull(location)) {
                String city = location.getCity();
                String lat = String.valueOf(location.getLatitude());
                String lng = String.valueOf(location.getLongitude());
                SystemPrefs.getInstance().putString("plat", lat);
                SystemPrefs.getInstance().putString("plng", lng);

                if (!TextUtils.isEmpty(city)) {
                    // Drops the last character of the city name before saving it; a one-character
                    // name is saved as an empty string.
                    city = city.substring(0, city.length() - 1);
                    SystemPrefs.getInstance().putString("currentCity", city);
                }
            }
            // Stopped after the first callback, so each start gives a single fix.
            locationClient.stop();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // HomeActivity changes tabs by hiding and showing fragments, so this is where the banner
        // stops turning while another tab is shown and starts again on return.
        if (hidden) {
            banner.stopTurning();
        } else {
            banner.startTurning(getResources().getInteger(R.integer.int_5000));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleClickBanner(MessageEvent event) {
        if ("clickBanner".equals(event.eventType)) {
            // eventData must be an Integer that is a valid index into banners, or the cast or get
            // throws.
            int position = (Integer) event.eventData;
            HomeBanner clickedBanner = banners.get(position);
            Bundle bundle = new Bundle();
            // "course" opens the course page with iCID; any other type opens the event page with
            // iEID.
            if ("course".equals(clickedBanner.dataType)) {
                bundle.putString("iCID", clickedBanner.id);
                homeActivity.startActivityByClass(CourseDetailActivity.class, bundle);
            } else {
                bundle.putString("iEID", clickedBanner.id);
                homeActivity.startActivityByClass(ActyActivity.class, bundle);
            }
        }
    }


    @Override
    public void onDestroyView() {
        // Closed when the view goes away; initData gets the instance again from
        // DatabaseHelper.getInstance when the view is rebuilt.
        cacheManager.close();
        // The null check covers a view destroyed before initView assigned the banner.
        if (banner != null && banner.isTurning()) {
            banner.stopTurning();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
