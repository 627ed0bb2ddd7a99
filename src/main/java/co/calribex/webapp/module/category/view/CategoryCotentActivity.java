/*
 * Shows the paged course list for one main tag taken from the intent, with pull-to-refresh,
 * scroll-to-end paging and a row of filter tabs for sub-tag, zone, price and time. The activity is
 * the view side of CategoryPresenter. It sends requests carrying the current filter fields
 * (categoryId, bigTag.iID, zoneId, priceMin, priceMax, page and page size "20"), and the presenter
 * answers through the CategoryView callbacks below. showCategories installs a fresh list and
 * adapter; the filter, refresh and load-more results then edit that same list in place. The filter
 * tabs share one panel container, keep their open or closed state in each tab view's tag, and
 * rebuild the panel chosen by filterLayoutId.
 */
package co.calribex.webapp.module.category.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.calribex.webapp.R;
import co.calribex.webapp.adapter.CategoryAdapter;
import co.calribex.webapp.adapter.PriceTabAdapter;
import co.calribex.webapp.adapter.TagTabAdapter;
import co.calribex.webapp.adapter.ZoneTabAdapter;
import co.calribex.webapp.base.BaseActivity;
import co.calribex.webapp.common.callback.ItemClickListener;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.views.RefreshBeeHeader;
import co.calribex.webapp.common.views.SLoadingRecyclerView;
import co.calribex.webapp.common.views.recyclerview.HeaderRecyclerAdapter;
import co.calribex.webapp.common.views.recyclerview.OnLoadMoreListener;
import co.calribex.webapp.common.views.recyclerview.RecyclerViewUtils;
import co.calribex.webapp.entity.BigTag;
import co.calribex.webapp.entity.Category;
import co.calribex.webapp.entity.Price;
import co.calribex.webapp.entity.Tag;
import co.calribex.webapp.entity.Zone;
import co.calribex.webapp.module.category.contract.CategoryContract;
import co.calribex.webapp.module.category.presenter.CategoryPresenter;
import co.calribex.webapp.module.course.view.CourseDetailActivity;
import co.calribex.webapp.module.search.view.SearchActivity;
import co.calribex.webapp.prefs.SystemPrefs;
import co.calribex.webapp.prefs.UserPrefs;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * All list, paging and filter state lives in fields, and the presenter callbacks and click
 * handlers all read and write them.
 */
public class CategoryCotentActivity extends BaseActivity<CategoryPresenter> implements CategoryContract.CategoryView {
    private LinearLayout llAllFilter;
    private LinearLayout llAddressFilter;
    private LinearLayout llPriceFilter;
    private LinearLayout llTimeFilter;
    private RelativeLayout tabContainer;
    private TextView tvAllFilter;
    private TextView tvZoneFilter;
    private TextView tvPriceFilter;
    private TextView tvTimeFilter;
    private ImageView ivAllFilter;
    private ImageView ivAddressFilter;
    private ImageView ivPriceFilter;
    private ImageView ivTimeFilter;
    private SLoadingRecyclerView recyclerView;
    private CategoryAdapter categoryAdapter;
    private HeaderRecyclerAdapter wrapperAdapter;
    private PtrFrameLayout ptrFrame;
    private LinearLayout llFilterTab;

    /**
     * Holds the tag of the tab just clicked in toggleFilterTab: null means the tab has not been
     * opened since another tab took over, true means its panel is open, false means it is closed.
     */
    private Boolean tabTagState;
    private View footerView, filterPanelView;

    private List<Zone> zoneList;//地区标签集合
    private List<Category> categoryList;//课程类别集合
    private List<Price> priceList;//价格标签集合
    /**
     * Set by toggleFilterTab and read by the rl_tab_container click to know which tab label to
     * reset.
     */
    private int filterLayoutId;//过滤器布局ID
    private BigTag bigTag;//主标签
    private boolean isLoggedIn;//是否已登陆用户
    /**
     * loadingMore blocks overlapping load-more requests, and noMoreData stops paging once an empty
     * page comes back.
     */
    private boolean loadingMore, noMoreData;

    /**
     * These filter values go with every course request after the first load. They start empty, and
     * picking position 0 in the sub-tag panel sets categoryId back to empty.
     */
    private String categoryId = "";//二级标签
    private String zoneId = "";//地点
    private String priceMax = "";
    private String priceMin = "";

    /**
     * Index of the selected entry in each filter panel, used to clear the old entry's isSelected
     * flag when another is picked. The tag index starts at 0, while the zone and price indexes
     * start at 1.
     */
    private int tagIndex = 0;
    private int zoneIndex = 1;
    private int priceIndex = 1;
    private int sortIndex = 1;

    /**
     * Page last asked for by load-more. onLoadMore raises it before the request, showLoadMoreError
     * lowers it, and filter and refresh results reset it to 1.
     */
    private int pageNo = 1;
    /**
     * Inflated from the ViewStub the first time showNetworkErrorView runs, and null until then.
     */
    private View networkErrorView;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setBaseContentView(R.layout.act_category);
        setBackButton();
        setFirstRightButton(R.drawable.ic_nav_search, this);
        // Views are bound before loadInitialData and setListeners, since both use the fields
        // bindViews fills.
        bindViews();
        loadInitialData();
        setListeners();
    }

    @Override
    protected void initPresenter() {
        mPresenter = new CategoryPresenter();
        mPresenter.attachView(this);
    }

    private void bindViews() {
        // Inflated with no parent. bindCategoryList attaches it as the list footer, and
        // showLoadMoreFooter/hideLoadMoreFooter toggle it.
        footerView = getLayoutInflater().inflate(R.layout.layout_load_footer, null, false);//加载更多底部视图

        tvAllFilter = (TextView) findViewById(R.id.tv_all);
        ivAllFilter = (ImageView) findViewById(R.id.iv_all);
        tvZoneFilter = (TextView) findViewById(R.id.tv_zone);
        tvPriceFilter = (TextView) findViewById(R.id.tv_price);
        ivPriceFilter = (ImageView) findViewById(R.id.iv_price);
        tvTimeFilter = (TextView) findViewById(R.id.tv_time);
        ivTimeFilter = (ImageView) findViewById(R.id.iv_time);
        ivAddressFilter = (ImageView) findViewById(R.id.iv_address);

        llAllFilter = (LinearLayout) findViewById(R.id.lly_all);
        llTimeFilter = (LinearLayout) findViewById(R.id.lly_time);
        llPriceFilter = (LinearLayout) findViewById(R.id.lly_price);
        llAddressFilter = (LinearLayout) findViewById(R.id.lly_address);
        llFilterTab = (LinearLayout) findViewById(R.id.lly_filter_tab);
        tabContainer = (RelativeLayout) findViewById(R.id.rl_tab_container);
        recyclerView = (SLoadingRecyclerView) findViewById(R.id.lv_content);
        // A vertical list; bindCategoryList supplies the items through the wrapper adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        ptrFrame = (PtrFrameLayout) findViewById(R.id.ptr_main);
        // The same header is both the pull-to-refresh view and a UI handler, so it follows the
        // frame's pull and refresh progress.
        RefreshBeeHeader refreshHeader = new RefreshBeeHeader(this);
        ptrFrame.setHeaderView(refreshHeader);
        ptrFrame.addPtrUIHandler(refreshHeader);
    }

    private void loadInitialData() {
        // The main tag comes from the intent extra "category". Its iID scopes every course
        // request, and its sonTag list feeds the sub-tag panel.
        bigTag = (BigTag) getValueFromIntent("category");
        setTitle(bigTag.sTag);
        // Login state is read once here and reused for every later request on this screen.
        isLoggedIn = UserPrefs.getInstance().getBoolean("user_is_login", false);
        //获取课程类别列表
        if (CheckUtils.isNotNull(bigTag)) mPresenter.loadCategoryCourses(isLoggedIn, "", bigTag.iID, "", "", "", "", "", "", "", String.valueOf(pageNo), "20");
        //获取城市地点列表
        switch (SystemPrefs.getInstance().getString("currentCity", "深圳")){
            // The saved city name picks a fixed zone code. The preference default "深圳" and any
            // name not listed both give "1001".
            case "深圳": mPresenter.loadZones("1001"); break;
            case "广州": mPresenter.loadZones("1002"); break;
            case "北京": mPresenter.loadZones("1003"); break;
            case "上海": mPresenter.loadZones("1004"); break;
            default: mPresenter.loadZones("1001"); break;
        }
        // Price options are built locally from a resource array, not fetched.
        loadPriceOptions();
    }

    private void setListeners() {
        // Each tab and the panel container send clicks to this activity, and initWidgetClick sorts
        // them by id.
        llAllFilter.setOnClickListener(this);
        llAddressFilter.setOnClickListener(this);
        llPriceFilter.setOnClickListener(this);
        llTimeFilter.setOnClickListener(this);
        tabContainer.setOnClickListener(this);

        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh needs the list from the first load. Until showCategories has run, the
                // pull ends at once with no request.
                if (CheckUtils.isNotNull(categoryList))
                    mPresenter.refreshCategoryCourses(isLoggedIn, categoryId, bigTag.iID, zoneId, "", priceMin, priceMax, "", "", "", "", "20");
                else ptrFrame.refreshComplete();
            }
        });

        recyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(View view) {
                // Paging starts only once at least a full page of 20 items is shown. For example,
                // with 20 items and pageNo 1, reaching the end asks for page 2.
                if (categoryList.size() >= 20) {
                    // loadingMore blocks a second request while one is in flight.
                    // showMoreCategories and showLoadMoreError clear it. noMoreData is set by an
                    // empty page and cleared whenever the list is reset.
                    if (!noMoreData && !loadingMore) {
                        pageNo++;
                        loadingMore = true;
                        mPresenter.loadMoreCategoryCourses(isLoggedIn, categoryId, bigTag.iID, zoneId, "", priceMin, priceMax, "", "", "", String.valueOf(pageNo), "20");
                    }
                }
            }
        });
    }

    @Override
    protected void initWidgetClick(View view) {
        // The three filter tabs share toggleFilterTab, the time tab only shows a toast, and a
        // click on rl_tab_container closes the open panel.
        switch (view.getId()) {
            case R.id.tv_left_title: {
                onBackPressed();
            }
            break;
            case R.id.lly_all: {
                toggleFilterTab(view);
            }
            break;
            case R.id.lly_address: {
                toggleFilterTab(view);
            }
            break;
            case R.id.lly_price: {
                toggleFilterTab(view);
            }
            break;
            case R.id.lly_time: {
                showShortToast("功能完善中，敬请期待");
            }
            break;
            case R.id.rl_tab_container: {
                // Hides the container only if it is still visible. Item clicks hide it first and
                // then fire performClick, so the click lands here only to reset the tab that
                // filterLayoutId names.
                if (tabContainer.getVisibility() == View.VISIBLE) tabContainer.setVisibility(View.GONE);
                // Puts the last opened tab back to grey with a closed arrow and tag false, so its
                // next click takes the reopen branch in toggleFilterTab.
                switch (filterLayoutId) {
                    case R.layout.layout_filter_all: {
                        tvAllFilter.setTextColor(getResources().getColor(R.color.cl_3a3f47));
                        ivAllFilter.setImageResource(R.drawable.ic_arrow_close);
                        llAllFilter.setTag(false);
                    }
                    break;
                    case R.layout.layout_filter_address: {
                        tvZoneFilter.setTextColor(getResources().getColor(R.color.cl_3a3f47));
                        ivAddressFilter.setImageResource(R.drawable.ic_arrow_close);
                        llAddressFilter.setTag(false);
                    }
                    break;
                    case R.layout.layout_filter_price: {
                        tvPriceFilter.setTextColor(getResources().getColor(R.color.cl_3a3f47));
                        ivPriceFilter.setImageResource(R.drawable.ic_arrow_close);
                        llPriceFilter.setTag(false);
                    }
                    break;
                    case R.layout.layout_filter_time: {
                        tvTimeFilter.setTextColor(getResources().getColor(R.color.cl_3a3f47));
                        ivTimeFilter.setImageResource(R.drawable.ic_arrow_close);
                        llTimeFilter.setTag(false);
                    }
                    break;
                }
            }
            break;
            case R.id.tv_right_first_title: {
                startActivityByClass(SearchActivity.class);
            }
            break;
            default: {
            }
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
    public void showCategories(List<Category> model) {
        // Each first-page load replaces the list and adapter entirely, unlike the filter and
        // refresh callbacks.
        bindCategoryList(model);
    }

    @Override
    public void showZones(List<Zone> model) {
        // Kept for the zone panel, which is built when the address tab opens. If the address tab
        // opens before this arrives, that panel has no entries.
        zoneList = model;
    }

    @Override
    public void showNetworkError() {

    }

    @Override
    public void showFilteredCategories(List<Category> list) {
        // Filter results replace the current list's contents in place, so the adapter from
        // bindCategoryList stays. pageNo and noMoreData are reset so paging starts over.
        pageNo = 1;
        noMoreData = false;
        clearCategories();
        appendCategories(list);
    }

    @Override
    public void showFilterError() {
        showShortToast(getString(R.string.str_load_error));
    }

    @Override
    public void showMoreCategories(List<Category> list) {
        loadingMore = false;
        // An empty page ends paging for this list. Otherwise the items join categoryList, which is
        // the same list the adapter holds.
        if (list.size() == 0) noMoreData = true;
        else {
            categoryList.addAll(list);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showLoadMoreError() {
        // Clearing loadingMore and taking pageNo back lets the next scroll-to-end ask for the
        // failed page again.
        loadingMore = false;
        // For example, if the request for page 3 fails, pageNo drops back to 2 and the next scroll
        // asks for page 3 again.
        pageNo--;
        footerView.setVisibility(View.GONE);
        showShortToast(getString(R.string.str_load_error));
    }

    @Override
    public void showRefreshedCategories(List<Category> list) {
        // Same in-place replacement as showFilteredCategories, after which the pull-to-refresh
        // header is released.
        clearCategories();
        appendCategories(list);

        ptrFrame.refreshComplete();
        pageNo = 1;
        noMoreData = false;
    }

    @Override
    public void showRefreshError() {
        showShortToast(getString(R.string.str_refresh_error));
        // The header is released on failure too, so it leaves its refreshing state.
        ptrFrame.refreshComplete();
    }

    @Override
    public void showErrorView() {
        showNetworkErrorView();
    }

    /**
     * 重置过滤标签
     */
    private void resetFilterColors() {
        // Only colours and arrows change here; toggleFilterTab handles the tab tags.
        tvAllFilter.setTextColor(getResources().getColor(R.color.cl_3a3f47));
        tvZoneFilter.setTextColor(getResources().getColor(R.color.cl_3a3f47));
        tvPriceFilter.setTextColor(getResources().getColor(R.color.cl_3a3f47));
        tvTimeFilter.setTextColor(getResources().getColor(R.color.cl_3a3f47));
        ivAllFilter.setImageResource(R.drawable.ic_arrow_close);
        ivAddressFilter.setImageResource(R.drawable.ic_arrow_close);
        ivPriceFilter.setImageResource(R.drawable.ic_arrow_close);
        ivTimeFilter.setImageResource(R.drawable.ic_arrow_close);
    }

    /**
     * 选中过滤标签
     */
    private void toggleFilterTab(View view) {
        // All tabs are greyed first, even when the click closes the panel, so only the newly
        // opened tab ends up highlighted.
        resetFilterColors();
        // This layout stays in place if the clicked id matches no case.
        filterLayoutId = R.layout.layout_filter_all;
        switch (view.getId()) {
            case R.id.lly_all: {
                filterLayoutId = R.layout.layout_filter_all;
                // Clearing the other tabs' tags makes their next click count as a first open,
                // which rebuilds their panel.
                llAddressFilter.setTag(null);
                llPriceFilter.setTag(null);
                llTimeFilter.setTag(null);
                // The tag has three states: null opens and builds the panel, true closes it, and
                // false reopens the panel still held in the container without rebuilding it. For
                // example, clicking the price tab three times goes null to true with a new panel,
                // then true to false and hidden, then false to true and shown again.
                tabTagState = (Boolean) view.getTag();
                if (tabTagState == null) {
                    llAllFilter.setTag(true);
                    tvAllFilter.setTextColor(getResources().getColor(R.color.cl_80c469));
                    ivAllFilter.setImageResource(R.drawable.ic_arrow_open);
                } else {
                    if (tabTagState) {
                        view.setTag(false);
                        tabContainer.setVisibility(View.GONE);
                        return;
                    } else {
                        view.setTag(true);
                        tvAllFilter.setTextColor(getResources().getColor(R.color.cl_80c469));
                        ivAllFilter.setImageResource(R.drawable.ic_arrow_open);
                        tabContainer.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }
            break;
            case R.id.lly_address: {
                filterLayoutId = R.layout.layout_filter_address;
                llAllFilter.setTag(null);
                llPriceFilter.setTag(null);
                llTimeFilter.setTag(null);
                tabTagState = (Boolean) view.getTag();
                if (tabTagState == null) {
                    llAddressFilter.setTag(true);
                    tvZoneFilter.setTextColor(getResources().getColor(R.color.cl_80c469));
                    ivAddressFilter.setImageResource(R.drawable.ic_arrow_open);
                } else {
                    if (tabTagState) {
                        view.setTag(false);
                        tabContainer.setVisibility(View.GONE);
                        return;
                    } else {
                        view.setTag(true);
                        tvZoneFilter.setTextColor(getResources().getColor(R.color.cl_80c469));
                        ivAddressFilter.setImageResource(R.drawable.ic_arrow_open);
                        tabContainer.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }
            break;
            case R.id.lly_price: {
                filterLayoutId = R.layout.layout_filter_price;
                llAllFilter.setTag(null);
                llAddressFilter.setTag(null);
                llTimeFilter.setTag(null);
                tabTagState = (Boolean) view.getTag();
                if (tabTagState == null) {
                    llPriceFilter.setTag(true);
                    tvPriceFilter.setTextColor(getResources().getColor(R.color.cl_80c469));
                    ivPriceFilter.setImageResource(R.drawable.ic_arrow_open);
                } else {
                    if (tabTagState) {
                        view.setTag(false);
                        tabContainer.setVisibility(View.GONE);
                        return;
                    } else {
                        view.setTag(true);
                        tvPriceFilter.setTextColor(getResources().getColor(R.color.cl_80c469));
                        ivPriceFilter.setImageResource(R.drawable.ic_arrow_open);
                        tabContainer.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }
            break;
            case R.id.lly_time: {
                filterLayoutId = R.layout.layout_filter_time;
                llAllFilter.setTag(null);
                llAddressFilter.setTag(null);
                llPriceFilter.setTag(null);
                tabTagState = (Boolean) view.getTag();
                if (tabTagState == null) {
                    llTimeFilter.setTag(true);
                    tvTimeFilter.setTextColor(getResources().getColor(R.color.cl_80c469));
                    ivTimeFilter.setImageResource(R.drawable.ic_arrow_open);
                } else {
                    if (tabTagState) {
                        view.setTag(false);
                        tabContainer.setVisibility(View.GONE);
                        return;
                    } else {
                        view.setTag(true);
                        tvTimeFilter.setTextColor(getResources().getColor(R.color.cl_80c469));
                        ivTimeFilter.setImageResource(R.drawable.ic_arrow_open);
                        tabContainer.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }
            break;
            default: {
            }
            break;
        }
        // Only a first open gets here; the container is shown and the panel for filterLayoutId is
        // built.
        if (tabContainer.getVisibility() == View.GONE) tabContainer.setVisibility(View.VISIBLE);
        showFilterPanel(filterLayoutId);
    }

    /**
     * 展示不同的过滤器
     */
    private void showFilterPanel(int layoutId) {
        switch (layoutId) {
            case R.layout.layout_filter_all: {
                // Each panel replaces whatever panel the container held.
                tabContainer.removeAllViews();
                filterPanelView = getLayoutInflater().inflate(layoutId, tabContainer, false);
                ListView lvTag = (ListView) filterPanelView.findViewById(R.id.lv_all);
                // tags is bigTag.sonTag itself, so the "全部" entry inserted here stays in that
                // list. List.contains uses Tag.equals to decide whether the entry is already
                // there.
                final List<Tag> tags = bigTag.sonTag;
                Tag tag = new Tag();
                tag.sTag = "全部";
                tag.isSelected = true;
                if (!tags.contains(tag)) tags.add(0, tag);
                final TagTabAdapter adapter = new TagTabAdapter(CategoryCotentActivity.this, tags);
                lvTag.setAdapter(adapter);
                lvTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        pageNo = 1;
                        // Position 0 is the inserted "全部" entry: it clears categoryId and goes
                        // through loadCategoryCourses. Any other sub-tag sends its iID through
                        // loadFilterCourses.
                        if (position == 0) {
                            categoryId = "";
                            mPresenter.loadCategoryCourses(isLoggedIn, categoryId, bigTag.iID, zoneId, "", priceMin, priceMax, "", "", "", "", "20");
                        } else {
                            categoryId = tags.get(position).iID;
                            mPresenter.loadFilterCourses(isLoggedIn, categoryId, bigTag.iID, zoneId, "", priceMin, priceMax, "", "", "", "", "20");
                        }
                        tvAllFilter.setText(tags.get(position).sTag);
                        tags.get(position).isSelected = true;
                        // The old selection is cleared by index. Any exception from get, such as
                        // an index past the end of the list, is caught and ignored.
                        try {
                            if (position != tagIndex) tags.get(tagIndex).isSelected = false;
                        } catch (Exception e) {
                        }
                        adapter.notifyDataSetChanged();
                        tagIndex = position;
                        // Hiding first makes the container click below skip its own hide and only
                        // reset the tab's label, arrow and tag.
                        tabContainer.setVisibility(View.GONE);
                        tabContainer.performClick();
                    }
                });
                tabContainer.addView(filterPanelView);
            }
            break;
            case R.layout.layout_filter_address: {
                tabContainer.removeAllViews();
                filterPanelView = getLayoutInflater().inflate(layoutId, tabContainer, false);
                // zoneList is null if showZones has not run yet. The panel is then added with no
                // adapter and no click handling.
                final List<Zone> zones = zoneList;
                if (CheckUtils.isNotNull(zones)) {
                    final ZoneTabAdapter adapter = new ZoneTabAdapter(CategoryCotentActivity.this, zones);
                    ListView lvZone = (ListView) filterPanelView.findViewById(R.id.lv_zone);
                    lvZone.setAdapter(adapter);
                    lvZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            pageNo = 1;
                            // The picked zone's iMID becomes the zone filter for this request and
                            // every later one, including refresh and load-more.
                            zoneId = zones.get(position).iMID;
                            mPresenter.loadFilterCourses(isLoggedIn, categoryId, bigTag.iID, zoneId, "", priceMin, priceMax, "", "", "", "", "20");
                            tvZoneFilter.setText(zones.get(position).sName);
                            zones.get(position).isSelected = true;
                            try {
                                if (position != zoneIndex) zones.get(zoneIndex).isSelected = false;
                            } catch (Exception e) {
                            }
                            adapter.notifyDataSetChanged();
                            zoneIndex = position;
                            tabContainer.setVisibility(View.GONE);
                            tabContainer.performClick();
                        }
                    });
                }
                tabContainer.addView(filterPanelView);
            }
            break;
            case R.layout.layout_filter_price: {
                tabContainer.removeAllViews();
                filterPanelView = getLayoutInflater().inflate(layoutId, tabContainer, false);
                final List<Price> prices = priceList;

                final PriceTabAdapter adapter = new PriceTabAdapter(CategoryCotentActivity.this, prices);
                ((ListView) filterPanelView.findViewById(R.id.lv_price)).setAdapter(adapter);
                ((ListView) filterPanelView.findViewById(R.id.lv_price)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        pageNo = 1;
                        // Positions map to price bounds: 0 sets both to "0", 1 to 3 split the
                        // option text at "-", and 4 sets min "301" with an empty max. Any other
                        // position keeps the previous bounds. For example, an option text
                        // "100-200" gives priceMin "100" and priceMax "200".
                        switch (position) {
                            case 0: {
                                priceMin = "0";
                                priceMax = "0";
                            }
                            break;
                            case 1:
                            case 2:
                            case 3: {
                                priceMin = prices.get(position).price.split("-")[0];
                                priceMax = prices.get(position).price.split("-")[1];
                            }
                            break;
                            case 4: {
                                priceMin = "301";
                                priceMax = "";
                            }
                            break;
                        }
                        mPresenter.loadFilterCourses(isLoggedIn, categoryId, bigTag.iID, zoneId, "", priceMin, priceMax, "", "", "", "", "20");
                        // The tab label shows the option text itself.
                        tvPriceFilter.setText(prices.get(position).price);
                        prices.get(position).isSelected = true;
                        try {
                            if (position != priceIndex) prices.get(priceIndex).isSelected = false;
                        } catch (Exception e) {
                        }
                        adapter.notifyDataSetChanged();
                        priceIndex = position;
                        tabContainer.setVisibility(View.GONE);
                        tabContainer.performClick();
                    }
                });
                tabContainer.addView(filterPanelView);
            }
            break;
            case R.layout.layout_filter_time: {
                // Only empties the container; no panel is inflated for the time layout.
                tabContainer.removeAllViews();
            }
            break;
            default:
                break;
        }
    }

    /**
     * 初始化配置价格标签
     */
    private void loadPriceOptions() {
        // Options follow the order of the category_price array and each starts unselected. The
        // price click switch reads them by these positions.
        String prices[] = getResources().getStringArray(R.array.category_price);
        priceList = new ArrayList<>(5);
        for (int i = 0; i < prices.length; i++) {
            Price price = new Price();
            price.price = prices[i];
            price.isSelected = false;
            priceList.add(price);
        }
    }

    /**
     * 清空课程类别数组，动态刷新
     */
    private void clearCategories() {
        // clear and addAll act on the list the adapter was built with, so one notify redraws it.
        categoryList.clear();
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * 添加课程类别到数组，动态刷新
     */
    private void appendCategories(List<Category> list) {
        categoryList.addAll(list);
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * 渲染课程类别列表
     */
    private void bindCategoryList(List<Category> list) {
        // Showing the list and filter row also hides the network error view if one was inflated
        // earlier.
        recyclerView.setVisibility(View.VISIBLE);
        llFilterTab.setVisibility(View.VISIBLE);
        if (CheckUtils.isNotNull(networkErrorView)) networkErrorView.setVisibility(View.GONE);
        categoryList = list;
        // A new adapter is built on every call, and a new list may be paged again.
        noMoreData = false;
        categoryAdapter = new CategoryAdapter(this, categoryList);
        // The wrapper wraps categoryAdapter so footerView can sit after the items.
        wrapperAdapter = new HeaderRecyclerAdapter(categoryAdapter);
        recyclerView.setAdapter(wrapperAdapter);
        RecyclerViewUtils.setFooterView(recyclerView, footerView);
        recyclerView.setAdapter(wrapperAdapter);
        // The click opens the course detail with the item's iCID. It reads categoryList at click
        // time, so it sees later in-place updates.
        categoryAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Bundle bundle = new Bundle();
                bundle.putString("iCID", categoryList.get(position).iCID);
                startActivityByClass(CourseDetailActivity.class, bundle);
            }
        });
    }

    /**
     * 显示网络错误视图，并提供网络刷新
     */
    private void showNetworkErrorView() {
        // The error view takes the place of both the list and the filter row.
        recyclerView.setVisibility(View.GONE);
        llFilterTab.setVisibility(View.GONE);
        // The ViewStub is inflated once and the result kept, since a ViewStub can be inflated only
        // one time.
        if (CheckUtils.isNull(networkErrorView)) {
            ViewStub vsNetworkError = (ViewStub) findViewById(R.id.vstub_network_error);
            networkErrorView = vsNetworkError.inflate();
            networkErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry repeats loadCategoryCourses with the current filters. bindCategoryList
                    // hides this view again when a list arrives.
                    mPresenter.loadCategoryCourses(isLoggedIn, categoryId, bigTag.iID, zoneId, "", priceMin, priceMax, "", "", "", "", "20");
                }
            });
        }
    }
}
