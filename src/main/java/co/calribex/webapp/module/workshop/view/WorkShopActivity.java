/*
 * Shows one member's workshop: a zooming header image, contact details, a static map, a paged
 * course list and a share panel. initViews reads the member id from the intent and asks
 * WorkshopPresenterImpl for the profile and the first course page while a loading animation runs.
 * The workshop layout is inflated from its ViewStub only when showProfile arrives. Courses may
 * arrive before or after the profile, so the adapter is attached to courseList by whichever comes
 * last. Scrolling fades in the top bar, and reaching the bottom requests the next page.
 */
package co.calribex.webapp.module.workshop.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import co.calribex.webapp.R;
import co.calribex.webapp.adapter.CategoryItemAdapter;
import co.calribex.webapp.base.BaseActivity;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.HtmlUtils;
import co.calribex.webapp.common.utils.ScreenUtils;
import co.calribex.webapp.common.utils.ShareHelper;
import co.calribex.webapp.common.utils.glideUtil.GlideImageLoader;
import co.calribex.webapp.common.views.ClickWebView;
import co.calribex.webapp.common.views.ShareView;
import co.calribex.webapp.common.views.pulltozoom.PullToZoomScrollViewEx;
import co.calribex.webapp.entity.Category;
import co.calribex.webapp.entity.Talent;
import co.calribex.webapp.module.avatar.view.PhotoImageActivity;
import co.calribex.webapp.module.course.view.CourseDetailActivity;
import co.calribex.webapp.module.map.view.MapActivity;
import co.calribex.webapp.module.workshop.contract.WorkshopContract;
import co.calribex.webapp.module.workshop.presenter.WorkshopPresenterImpl;
import co.calribex.webapp.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkShopActivity extends BaseActivity<WorkshopPresenterImpl> implements ShareHelper.ShareListener, ShareView.ShareListener, ShareView.StatusListener, WorkshopContract.WorkshopView {

    private View zoomView;
    private View contentView;
    private View maskView;
    private View titleLine;

    private TextView backButton;
    private TextView shareButton;
    private TextView workshopTitle;
    private TextView phoneText;
    private TextView emailText;
    private TextView addressText;
    private TextView topicTitle;
    private TextView introduceText;

    private PullToZoomScrollViewEx scrollView;
    private ShareView shareView;

    private ClickWebView locationView;

    private ImageView workshopImage;
    private ImageView loadingImage;

    private LinearLayout loadingLayout;

    private ListView courseList;

    private RelativeLayout topBar;
    private LinearLayout topBarContainer;

    private AnimationDrawable loadingAnimation;
    private CategoryItemAdapter categoryAdapter;
    private ShareHelper shareHelper;
    /**
     * Tracks whether the title divider is visible, so its visibility changes only when the scroll
     * crosses the image height.
     */
    private boolean titleShown;
    /**
     * Set in showProfile. The location and image click handlers read it.
     */
    private Talent talent;
    /**
     * The list behind categoryAdapter. Later pages are appended to this same object.
     */
    private List<Category> categories;
    private String memberId;
    /**
     * Number of the last requested page. The first load sends no page index and counts as page 1.
     */
    private int pageIndex = 1;
    /**
     * Set by the first empty page. After that, onScrollBottom sends no more requests for the life
     * of this activity.
     */
    private boolean noMoreCourses;
    private boolean loadingMore;

    /**
     * Read once in loadWorkshop and reused for every course request.
     */
    private boolean loggedIn;

    /**
     * Message codes that the share callbacks post to shareHandler.
     */
    private final int SHARE_SUCCESS = 2;
    private final int SHARE_ERROR = 3;
    private final int SHARE_CANCEL = 4;

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // ShareSDK is initialised before ShareHelper is obtained. Only the loading views exist in
        // this container layout, and the workshop panel waits for the profile.
        ShareSDK.initSDK(this);
        shareHelper = ShareHelper.getInstance(getApplicationContext(), this);
        setContentView(R.layout.act_workshop_container);

        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        loadingLayout = (LinearLayout) findViewById(R.id.lly_loading);

        loadWorkshop();
    }

    @Override
    protected void initPresenter() {
        mPresenter = new WorkshopPresenterImpl();
        mPresenter.setPresenter(this);
    }

    /**
     * Called from showProfile, so every lookup below happens after the profile has arrived.
     */
    private void initWorkshopViews() {
        View panelView = ((ViewStub) findViewById(R.id.vs_workshop)).inflate();

        scrollView = (PullToZoomScrollViewEx)panelView.findViewById(R.id.sv_workshop);
        // Most detail views are looked up inside the zoom and content views that the scroll view
        // returns, rather than in the whole panel.
        zoomView = scrollView.getZoomView();
        contentView = scrollView.getContentView();

        setupHeader();

        titleLine = panelView.findViewById(R.id.view_line);
        maskView = panelView.findViewById(R.id.view_mask);

        backButton = (TextView) panelView.findViewById(R.id.tv_back);
        shareButton = (TextView)panelView.findViewById(R.id.tv_share);

        phoneText = (TextView) contentView.findViewById(R.id.tv_phone);
        emailText = (TextView) contentView.findViewById(R.id.tv_email);
        addressText = (TextView) contentView.findViewById(R.id.tv_address);
        introduceText = (TextView) contentView.findViewById(R.id.tv_introduce);
        shareView = (ShareView)panelView.findViewById(R.id.mShareView);

        workshopImage = (ImageView) zoomView.findViewById(R.id.iv_workshop);
        topBar = (RelativeLayout)panelView.findViewById(R.id.rl_topbar);
        workshopTitle = (TextView) contentView.findViewById(R.id.tv_workshop_title);
        topicTitle = (TextView) findViewById(R.id.tv_topic_title);
        locationView = (ClickWebView) contentView.findViewById(R.id.iv_location);

        topBarContainer = (LinearLayout) panelView.findViewById(R.id.rl_topbar_container);

        courseList = (ListView) contentView.findViewById(R.id.lv_workshopcourse);

        workshopImage.setFocusable(true);
        workshopImage.setFocusableInTouchMode(true);
        workshopImage.requestFocus();

        adjustTopBarMargin();
    }

    //===============================
    //          Logic Code
    //===============================

    private void loadWorkshop() {
        // With an empty or null member id, no request is made and only the container layout is
        // shown.
        loggedIn = UserPrefs.getInstance().getBoolean("user_is_login", false);

        memberId = (String) getValueFromIntent("iMemberId");

        if (CheckUtils.isNotEmpty(memberId)) {
            // The empty catId, pageIndex and pageSize are left out of the request by
            // WorkshopModelImpl.
            mPresenter.loadWorkshop(loggedIn, memberId, "", "", "");
        }
    }

    private void bindListeners() {
        // this is the click listener for these views. Their ids are handled in initWidgetClick.
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        maskView.setOnClickListener(this);
        workshopImage.setOnClickListener(this);
        locationView.setOnClickListener(this);

        shareView.setOnShareListener(this);
        shareView.setOnStatusListener(this);

        courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Bundle data = new Bundle();
                // pos indexes categories directly. Appended pages are included because they are
                // added to the same list.
                data.putString("iCID", categories.get(pos).iCID);
                startActivityByClass(CourseDetailActivity.class, data);
            }
        });

        // will get the height of workshop image when it has been initialized
        zoomView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            int zoomHeight = 0;

            @Override
            public void onGlobalLayout() {

                // The global layout listener is not removed, so every layout pass re-reads the
                // image height and sets a new scroll listener.
                zoomHeight = zoomView.getHeight();

                scrollView.setScrollViewListener(new PullToZoomScrollViewEx.ScrollListener() {
                    @Override
                    public void onScrollChanged(int scrollY) {

                        // While zoomHeight is still 0, no scrollY fits the middle range, so any
                        // positive scroll goes straight to fully opaque.
                        if (scrollY <= 0) {

                            topicTitle.setTextColor(Color.argb(0x00, 70, 70, 70));
                            topBarContainer.setBackgroundColor(Color.argb(0x00, 255, 255, 255));

                        } else if (scrollY > 0 && scrollY < zoomHeight) {

                            // will change the title alpha when scrolling
                            float alpha = (float)scrollY / zoomHeight * 255;

                            // The float cast comes before the division, so the ratio is not cut to
                            // 0. With zoomHeight 500 and scrollY 250, alpha is 250 / 500 * 255 =
                            // 127.5, which casts to 127, so the title and bar are about half
                            // opaque.
                            topicTitle.setTextColor(Color.argb((int)alpha, 70, 70, 70));
                            topBarContainer.setBackgroundColor(Color.argb((int)alpha, 255, 255, 255));

                            // will hide the title divider when scroll height less than image height
                            if (titleShown) {
                                titleShown = false;

                                titleLine.setVisibility(View.GONE);
                            }
                        } else {
                            // At or beyond the image height, the bar and title are fully opaque.
                            topicTitle.setTextColor(Color.argb(0xff, 70, 70, 70));
                            topBarContainer.setBackgroundColor(Color.argb(0xff, 255, 255, 255));

                            // will display title divider when scroll height more than image height
                            if (!titleShown) {
                                titleShown = true;

                                titleLine.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onScrollBottom(boolean isScrollBottom) {

                        // pageIndex is raised before the request, so the first bottom hit asks for
                        // page 2. loadingMore blocks another request until the page's result or
                        // error arrives. Once an empty page sets noMoreCourses, no further requests
                        // are made.
                        if (isScrollBottom) {
                            if (!noMoreCourses && !loadingMore) {
                                pageIndex ++;
                                loadingMore = true;

                                mPresenter.loadMoreCourses(loggedIn, memberId, "", String.valueOf(pageIndex), "");
                            }
                        }
                    }
                });
            }
        });
    }

    // will adjust the top bar margin to compatible with the status bar
    private void adjustTopBarMargin() {
        // The cast holds only while rl_topbar sits in a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)topBar.getLayoutParams();

        params.setMargins(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        topBar.setLayoutParams(params);
    }

    @Override
    protected void initWidgetClick(View view) {
        // These views exist only after showProfile, which sets talent before binding any listener.
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.tv_share:
                // The share button toggles the panel. The mask only closes it.
                if (shareView.isExpanded()) {
                    shareView.collapse();
                } else {
                    shareView.expand();
                }
                break;
            case R.id.view_mask:
                if (shareView.isExpanded()) {
                    shareView.collapse();
                }
                break;
            case R.id.iv_location:
                Bundle data = new Bundle();

                // Needs showProfile to have set talent. Empty or null coordinates fall back to the
                // same values as the static map.
                data.putString("title", talent.sShopName);
                data.putString("address", talent.sAddress);
                data.putString("plng", CheckUtils.isEmpty(talent.sShopAddressLng) ? "113.7736826" : talent.sShopAddressLng);
                data.putString("plat", CheckUtils.isEmpty(talent.sShopAddressLat) ? "22.5555518" : talent.sShopAddressLat);

                startActivityByClass(MapActivity.class, data);
                break;
            case R.id.iv_workshop:
                // The viewer gets a one-item list holding the shop picture.
                Intent intent = new Intent(this, PhotoImageActivity.class);

                ArrayList<String> images = new ArrayList<>();

                images.add(talent.sShopPicture);
                intent.putStringArrayListExtra("imageUrls", images);
                startActivity(intent);

                // Must follow startActivity to apply to that transition.
                overridePendingTransition(R.anim.scale_enter, R.anim.hold);
                break;
        }
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);

        // The animation comes from the loading image's background and is kept so hideLoading can
        // stop it. hideLoading relies on this having run first, and the presenter calls
        // showLoading before any request.
        loadingAnimation = (AnimationDrawable)loadingImage.getBackground();
        loadingAnimation.start();
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        loadingAnimation.stop();
    }

    @Override
    public void showLoadingMore() {

    }

    @Override
    public void showMoreCoursesError() {
        // The failed page is asked for again on the next bottom hit.
        loadingMore = false;
        // After a failed page 3 request, pageIndex drops back to 2, so the next request is for
        // page 3 again.
        pageIndex--;
    }

    @Override
    public void showError() {

    }

    @Override
    public void showProfile(Talent talent) {
        // The panel must be inflated and its views found before any text is set. An adapter built
        // by an earlier showCourses is attached here.
        initWorkshopViews();
        bindListeners();
        if (CheckUtils.isNotNull(categoryAdapter)) courseList.setAdapter(categoryAdapter);

        this.talent = talent;

        // Only an intro exactly equal to "" gets the placeholder text. Any other value is shown as
        // it is.
        introduceText.setText("".equals(talent.sShopIntroduce) ? "还没有介绍" : talent.sShopIntroduce);
        phoneText.setText(talent.sPhone);
        emailText.setText(talent.sEmail);
        workshopTitle.setText(talent.sShopName);
        addressText.setText(talent.sAddress);
        topicTitle.setText(talent.sShopName);

        GlideImageLoader.getInstance().loadCenterCrop(this, talent.sShopPicture, workshopImage);

        showMap(talent.sShopAddressLat, talent.sShopAddressLng);

        // The share content is set here, and the share button is bound in the same call.
        shareHelper.setContent(talent.sShopName, talent.sShopIntroduce, talent.sShopPicture, getString(R.string.app_site), getString(R.string.app_name), getString(R.string.app_site), getString(R.string.app_site), Platform.SHARE_WEBPAGE);
    }

    private void showMap(String latString, String lngString) {
        // Empty or null coordinates are replaced by a fixed fallback pair, the same pair the
        // location click uses.
        String lng = CheckUtils.isEmpty(lngString) ? "113.7736826" : lngString;
        String lat = CheckUtils.isEmpty(latString) ? "22.5555518" : latString;

        // The map is an img tag pointing at the server's static image endpoint. It is wrapped by
        // HtmlUtils and loaded as UTF-8 HTML.
        locationView.loadData(HtmlUtils.wrapHtml("<img src='" + getString(R.string.server_url) + "/cl_api//api_baidu_static_image?lat=" + lat + "&lng=" + lng + "' />"), "text/html; charset=utf-8", null);
    }

    @Override
    public void showCourses(List<Category> categories) {
        // Each call replaces the list and builds a new adapter.
        this.categories = categories;

        categoryAdapter = new CategoryItemAdapter(this, this.categories);

        // The course page can arrive before the profile has inflated the list; showProfile sets it then.
        if (CheckUtils.isNotNull(courseList)) courseList.setAdapter(categoryAdapter);
    }

    @Override
    public void showMoreCourses(List<Category> categories) {
        // loadingMore is cleared first, so the next bottom hit can request again. If page 3 comes
        // back empty, noMoreCourses is set, pageIndex stays 3, and paging stops.
        loadingMore = false;
        if (categories.size() == 0) {
            noMoreCourses = true;
        } else {
            appendCourses(categories);
        }
    }

    /**
     * Each share panel button maps to one ShareHelper call. The content comes from showProfile.
     */
    @Override
    public void shareFriends() {
        shareHelper.shareToWechat();
    }

    @Override
    public void shareQQ() {
        shareHelper.shareToQQ();
    }

    @Override
    public void shareMoments() {
        shareHelper.shareToMoments();
    }

    @Override
    public void shareSina() {
        shareHelper.shareToWeibo();
    }

    @Override
    public void shareSuccess(Platform platform, int i, final HashMap<String, Object> map) {
        // The result is posted to shareHandler, so the toast runs on the thread that built the
        // activity, whatever thread this callback runs on.
        Message msg = Message.obtain();
        msg.what = SHARE_SUCCESS;
        msg.arg1 = i;
        msg.obj = platform;

        shareHandler.sendMessage(msg);
    }

    @Override
    public void shareError(Platform platform, int i, Throwable throwable) {
        Message msg = Message.obtain();
        msg.what = SHARE_ERROR;
        msg.arg1 = i;
        msg.obj = platform;

        shareHandler.sendMessage(msg);
    }

    @Override
    public void shareCancel(Platform platform, int i) {
        Message msg = Message.obtain();
        msg.what = SHARE_CANCEL;

        msg.arg1 = i;
        msg.obj = platform;

        shareHandler.sendMessage(msg);
    }

    @Override
    public void onShow() {
        // The mask stays visible while the share panel is open, and tapping it closes the panel.
        maskView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss() {
        maskView.setVisibility(View.GONE);
    }

    @SuppressLint("HandlerLeak")
    private Handler shareHandler = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {

            switch (msg.what) {

                case SHARE_SUCCESS:
                    showShortToast(getString(R.string.str_share_success));
                    break;
                case SHARE_ERROR:
                    showShortToast(getString(R.string.str_share_error));
                    break;
                case SHARE_CANCEL:
                    showShortToast(getString(R.string.str_share_cancel));
                    break;

            }
        }
    };

    //===============================
    //          Helper Method
    //===============================

    private void appendCourses(List<Category> categories) {
        // A page is appended only after a first page built the list and adapter. Otherwise it is
        // dropped.
        if (CheckUtils.isNotNull(this.categories) && CheckUtils.isNotNull(categoryAdapter)) {
            this.categories.addAll(categories);

            categoryAdapter.notifyDataSetChanged();
        }
    }

    private void setupHeader() {
        // The header gets the full screen width and a height of 250 dp converted to pixels, with
        // parallax enabled.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(this), ScreenUtils.dp2px(this, 250));
        scrollView.setParallax(true);
        scrollView.setHeaderLayoutParams(params);
    }
}
