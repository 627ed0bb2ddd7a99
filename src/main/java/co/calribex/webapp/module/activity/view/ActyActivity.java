/*
 * Shows the detail screen for one item whose id arrives in the launching intent under "iEID".
 * initViews sets a bare container layout and asks the presenter to load; the presenter then calls
 * back into the view methods (loadActivitySuccess, loadActivityError, refreshActivitySuccess and
 * the collection callbacks). The first successful load inflates the content ViewStub, binds views
 * and listeners, and then fills the title, price, HTML description, image banner, static map and
 * share content. Scrolling fades in the top bar and slides the bottom menu out and back. Share
 * results are passed through a Handler so the toasts are shown on the handler's thread.
 */
package co.calribex.webapp.module.activity.view;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import co.calribex.webapp.R;
import co.calribex.webapp.adapter.ImageBannerFactory;
import co.calribex.webapp.base.BaseActivity;
import co.calribex.webapp.common.callback.PhotoBrowseListener;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.HtmlUtils;
import co.calribex.webapp.common.utils.ReleaseWebView;
import co.calribex.webapp.common.utils.ScreenUtils;
import co.calribex.webapp.common.utils.ShareHelper;
import co.calribex.webapp.common.utils.SnackbarUtils;
import co.calribex.webapp.common.views.ClickWebView;
import co.calribex.webapp.common.views.ShareView;
import co.calribex.webapp.common.views.pulltozoom.PullToZoomScrollViewEx;
import co.calribex.webapp.common.views.viewpagerbanner.ConvenientBanner;
import co.calribex.webapp.common.views.viewpagerbanner.holder.HolderCreator;
import co.calribex.webapp.entity.Activitys;
import co.calribex.webapp.entity.eventbus.MessageEvent;
import co.calribex.webapp.module.activity.contract.ActivityContract;
import co.calribex.webapp.module.activity.presenter.ActivityPresenter;
import co.calribex.webapp.module.avatar.view.PhotoImageActivity;
import co.calribex.webapp.module.login.view.LoginRegistActivity;
import co.calribex.webapp.module.map.view.MapActivity;
import co.calribex.webapp.prefs.UserPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @describe: 活动详情class
 */
public class ActyActivity extends BaseActivity<ActivityPresenter> implements ShareHelper.ShareListener, ShareView.ShareListener, ShareView.StatusListener, ActivityContract.ActivityView {
    /**
     * These are message codes for ShareHandler, one for each share outcome.
     */
    private final static int SHARE_COMPLETE = 0x2; // 分享成功
    private final static int SHARE_ERROR = 0x3; // 分享失败
    private final static int SHARE_CANCEL = 0x4; // 取消分享
    // HANDLER
    private final ShareHandler mHandler = new ShareHandler(this);
    // BANNER
    private ConvenientBanner vpBanner;
    private ImageBannerFactory actyBannerAdapter;
    private List<String> bannerImageList;
    /**
     * Measured from zoomView inside the global layout callback, just before the scroll listener is
     * attached, so that listener always sees a measured height rather than 0.
     */
    private int bannerHeight;        // BANNER高度
    // 图片加载
    private LinearLayout llyLoading;
    /**
     * Taken from ivLoading's background in showLoading; hideLoading calls stop on it, so
     * hideLoading needs showLoading to have run first.
     */
    private AnimationDrawable animationDrawable;
    private ImageView ivLoading;
    // WEBVIEW
    private ReleaseWebView mWebView;
    /**
     * Shows the static map image and also acts as the tap target that opens MapActivity.
     */
    private ClickWebView ivLocation;
    // VIEW
    private RelativeLayout rlTopBar;
    private TextView tvBack;
    private TextView tvTopTitle;
    private TextView tvShare;
    private TextView tvTitle;
    private TextView tvPrice;
    private TextView tvAddress;
    private Button btnCollection;
    private TextView tvCollection;
    private LinearLayout llyBottomMenu;
    /**
     * Inflated lazily by showEmptyView; stays null until the first load or refresh error.
     */
    private View viewNetWorkError;
    /**
     * Null until the content stub is inflated; showActivityContent checks this to inflate and bind
     * views only once.
     */
    private PullToZoomScrollViewEx svActy;    //    拉伸缩放
    private ShareView mShareView;

    private LinearLayout rlTopbarContainer;    //    TOP BAR容器
    private RelativeLayout rlContent;        // 内容

    private View viewLine;  // 分割线

    private ShareHelper shareHelper;

    private View zoomView;  // 拉伸缩放区域
    private View contentView;    // 滚动内容区域

    private boolean isMenuHidden;   // 底部菜单是否已经隐藏。true代表隐藏，false代表可见
    private boolean isCollection;  // 是否已收藏
    // 分享遮罩
    private View mViewMask;

    /**
     * Set only when the banner gets more than one image; onResume restarts the carousel only when
     * this is true.
     */
    private boolean isTurning;  // 是否轮播
    /**
     * Read from UserPrefs in initData and read again after returning from the login screen.
     */
    private boolean isLogin;    // 是否登陆
    /**
     * Id read from the intent; the same value is used for the initial load, the refresh, the retry
     * and both collection calls.
     */
    private String iEID;        // 传递ID

    /**
     * Last loaded entity; the location click reads the name, address and coordinates from it.
     */
    private Activitys activity;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Paired with ShareSDK.stopSDK in onDestroy.
        ShareSDK.initSDK(this);

        // Passing this makes shareSuccess, shareError and shareCancel the receivers of every share
        // result.
        shareHelper = ShareHelper.getInstance(getApplicationContext(), this);

        // Only the container is set here; the detail content stays in a ViewStub until a load
        // succeeds.
        setContentView(R.layout.act_acty_container);

        // Bound before initData because the load it starts can drive showLoading and hideLoading,
        // which use these views.
        llyLoading = (LinearLayout) findViewById(R.id.lly_loading);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);

        initData();
    }

    @Override
    protected void initPresenter() {
        mPresenter = new ActivityPresenter();
        mPresenter.attachView(this);
    }

    private void initView() {
        // A ViewStub can inflate only once and leaves the hierarchy afterwards, so a second call
        // here would fail; the svActy null check in showActivityContent prevents that.
        View view = ((ViewStub) findViewById(R.id.vs_acty_content)).inflate();
        viewLine = view.findViewById(R.id.view_line);
        mViewMask = view.findViewById(R.id.view_mask);
        tvBack = (TextView) view.findViewById(R.id.tv_back);
        tvShare = (TextView) view.findViewById(R.id.tv_share);
        mShareView = (ShareView) view.findViewById(R.id.mShareView);
        rlTopBar = (RelativeLayout) view.findViewById(R.id.rl_topbar);
        tvTopTitle = (TextView) view.findViewById(R.id.tv_topic_title);
        btnCollection = (Button) view.findViewById(R.id.btn_collection);
        tvCollection = (TextView) view.findViewById(R.id.tv_collection);
        svActy = (PullToZoomScrollViewEx) view.findViewById(R.id.sv_acty);
        llyBottomMenu = (LinearLayout) view.findViewById(R.id.lly_bottom_menu);
        rlTopbarContainer = (LinearLayout)view.findViewById(R.id.rl_topbar_container);

        loadZoomView();
    }

    /**
     * 拉伸区域与滚动区域
     */
    @SuppressWarnings("deprecation")
    private void loadZoomView() {
        // The banner lives in the zoomable header and every other detail view lives in the
        // scrolling content, so each lookup uses the matching root.
        zoomView = svActy.getZoomView();
        contentView = svActy.getContentView();

        vpBanner = (ConvenientBanner) zoomView.findViewById(R.id.vp_banner);

        tvAddress = (TextView) contentView.findViewById(R.id.tv_address);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_course_title);
        tvPrice = (TextView) contentView.findViewById(R.id.tv_course_price);
        rlContent = (RelativeLayout) contentView.findViewById(R.id.content);
        mWebView = (ReleaseWebView) contentView.findViewById(R.id.webv_introduce);
        ivLocation = (ClickWebView) contentView.findViewById(R.id.iv_location);

        WebSettings webSettings = mWebView.getSettings();
        // The description web view keeps database and DOM storage enabled and uses the default
        // cache mode.
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存
        webSettings.setLoadsImagesAutomatically(true);

        WebSettings settings = ivLocation.getSettings();
        // The map view prefers cached data, so a cached map image is shown without a network
        // fetch.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        initTopBar();

        initZoomScrollView();
    }

    /**
     * 初始化TOP BAR
     */
    private void initTopBar() {
        // The cast requires rlTopBar's parent to be a LinearLayout; the top margin equal to the
        // status bar height makes the bar's content start below the status bar.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) rlTopBar.getLayoutParams();
        linearParams.setMargins(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        rlTopBar.setLayoutParams(linearParams);
    }

    /**
     * 获取数据
     */
    private void initData() {
        // Any exception from reading prefs, the intent or starting the load is discarded, and no
        // error view is shown.
        try {
            isLogin = UserPrefs.getInstance().getBoolean("user_is_login", false);
            iEID = (String) getValueFromIntent("iEID");
            // When the check on iEID fails, no request is made and neither success nor error
            // callback follows.
            if (CheckUtils.isNotEmpty(iEID)) {
                mPresenter.loadActivity(isLogin, iEID);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        tvBack.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        mViewMask.setOnClickListener(this);
        ivLocation.setOnClickListener(this);
        mShareView.setOnStatusListener(this);
        mShareView.setOnShareListener(this);
        tvCollection.setOnClickListener(this);
        btnCollection.setOnClickListener(this);

        // The callback is never removed, so each layout pass measures the height again and
        // installs a new scroll listener.
        zoomView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bannerHeight = zoomView.getHeight();
                svActy.setScrollViewListener(new PullToZoomScrollViewEx.ScrollListener() {
                    @Override
                    public void onScrollBottom(boolean isBottom) {
                        return;
                    }

                    @Override
                    public void onScrollChanged(int scrollY) {
                        // Zero or negative scroll, as while pulling the header down, makes both
                        // the title and the bar fully transparent.
                        if (scrollY <= 0) {
                            tvTopTitle.setTextColor(Color.argb(0, 70, 70, 70));
                            rlTopbarContainer.setBackgroundColor(Color.argb(0, 255, 255, 255));
                        } else if (scrollY > 0 && scrollY < bannerHeight) {
                            // Alpha grows linearly with scroll across the banner. The division is
                            // done in float before scaling, so with bannerHeight 600 and scrollY 300
                            // the result is 127.5, which is cast to alpha 127.
                            float alpha = (float) scrollY / bannerHeight * 255;
                            tvTopTitle.setTextColor(Color.argb((int) alpha, 70, 70, 70));
                            rlTopbarContainer.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                            // isMenuHidden makes each menu animation run once per crossing of the
                            // banner edge instead of on every scroll event.
                            if (isMenuHidden) {
                                int mediumAnimTime = getResources().getInteger(android.R.integer.config_mediumAnimTime);
                                showMenuAnimation(mediumAnimTime);
                                isMenuHidden = false;
                                viewLine.setVisibility(View.GONE);
                            }
                        } else {
                            // At or past bannerHeight the bar is fully opaque, the menu slides out
                            // once, and the divider line becomes visible.
                            rlTopbarContainer.setBackgroundColor(Color.argb(255, 255, 255, 255));
                            if (!isMenuHidden) {
                                int mediumAnimTime = getResources().getInteger(android.R.integer.config_mediumAnimTime);
                                hideMenuAnimation(mediumAnimTime);
                                isMenuHidden = true;
                                viewLine.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 活动图片浏览监听
     */
    private void setBrowseBannerListener() {
        // Tapping a banner page opens the photo viewer at the tapped index with the full list; the
        // cast needs the entity's list to be an ArrayList.
        actyBannerAdapter.setPhotoListener(new PhotoBrowseListener() {
            @Override
            public void onBrowsePhoto(int position) {
                Intent intent = new Intent(ActyActivity.this, PhotoImageActivity.class); // 活动图片单项详情页面
                intent.putExtra("currentItem", position);   // 点击的那张图片被放在屏幕最前面，其他的图片紧随其后，可通过左右移动浏览
                intent.putStringArrayListExtra("imageUrls", (ArrayList<String>) bannerImageList);
                startActivity(intent);
            }
        });
    }

    /**
     * 可以点击的view设置
     *
     * @param view view
     */
    @Override
    protected void initWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.tv_share:
                // The share button toggles the panel; onShow and onDismiss show and hide the mask
                // in step with it.
                if (mShareView.isExpanded()) {
                    mShareView.collapse();
                } else {
                    mShareView.expand();
                }
                break;
            case R.id.tv_collection:
            case R.id.btn_collection:
                // Both collection views act the same way; a user who is not logged in is sent to
                // the login screen with request code 1, which onActivityResult checks.
                if (isLogin) {
                    if (isCollection) {
                        mPresenter.removeCollection(iEID, "2");
                    } else {
                        mPresenter.addCollection(iEID, "2");
                    }
                } else {
                    // Nothing is added or removed here; after login the refresh reloads the
                    // collection state instead.
                    startActivityForResult(new Intent(ActyActivity.this, LoginRegistActivity.class), 1);
                }
                break;
            case R.id.view_mask:
                // A tap on the mask only closes the panel and never opens it.
                if (mShareView.isExpanded()) {
                    mShareView.collapse();
                }
                break;
            case R.id.iv_location:
                // Needs activity to be set, which holds because this listener is attached only
                // during showActivityContent.
                Bundle bundle = new Bundle();
                bundle.putString("title", activity.sName);
                bundle.putString("address", activity.sAddress);
                bundle.putString("plng", activity.sLng);
                bundle.putString("plat", activity.sLat);
                startActivityByClass(MapActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoading() {
        llyLoading.setVisibility(View.VISIBLE);
        animationDrawable = (AnimationDrawable) ivLoading.getBackground();
        animationDrawable.start();
    }

    @Override
    public void hideLoading() {
        llyLoading.setVisibility(View.GONE);
        animationDrawable.stop();
    }

    @Override
    public void loadActivitySuccess(Activitys activities) {
        showActivityContent(activities);
    }

    @Override
    public void loadActivityError() {
        showEmptyView();
    }

    @Override
    public void refreshActivitySuccess(Activitys activities) {
        // Any value other than exactly "no", including null, counts as collected; for example
        // "yes" or a missing field both show the cancel label.
        if ("no".equals(activities.favourite)) {
            isCollection = false;
            btnCollection.setText(getString(R.string.str_collection));
            tvCollection.setBackgroundResource(R.drawable.ic_nav_fav);
        } else {
            isCollection = true;
            btnCollection.setText(getString(R.string.str_collection_cancel));
            tvCollection.setBackgroundResource(R.drawable.ic_nav_fav_actived);
        }
    }

    @Override
    public void refreshActivityError() {
        showEmptyView();
    }

    @Override
    public void addCollectionSuccess(String result) {
        // Only the exact string "success" changes state; any other reply shows the error snackbar
        // and leaves isCollection as it was.
        if ("success".equals(result)) {
            tvCollection.setBackgroundResource(R.drawable.ic_nav_fav_actived);
            btnCollection.setText(getString(R.string.str_collection_cancel));
            isCollection = true;
            // Posts a "refresh" MessageEvent on the default EventBus after the state changes.
            notificationEvent();
            SnackbarUtils.make(rlContent, getString(R.string.str_collection_success), getResources().getColor(android.R.color.white),
                    getResources().getColor(R.color.cl_80c469)).show();
        } else {
            SnackbarUtils.make(rlContent, getString(R.string.str_collection_error), getResources().getColor(android.R.color.white),
                    getResources().getColor(R.color.cl_80c469)).show();
        }
    }

    @Override
    public void addCollectionError() {
        SnackbarUtils.make(rlContent, getString(R.string.str_collection_error), getResources().getColor(android.R.color.white),
                getResources().getColor(R.color.cl_80c469)).show();
    }

    @Override
    public void removeCollectionSuccess(String result) {
        // Mirrors addCollectionSuccess: only "success" clears the collected state, and the success
        // snackbar reuses the cancel label string.
        if ("success".equals(result)) {
            tvCollection.setBackgroundResource(R.drawable.ic_nav_fav);
            btnCollection.setText(getString(R.string.str_collection));
            isCollection = false;
            notificationEvent();
            SnackbarUtils.make(rlContent, getString(R.string.str_collection_cancel), getResources().getColor(android.R.color.white),
                    getResources().getColor(R.color.cl_80c469)).show();
        } else {
            SnackbarUtils.make(rlContent, getString(R.string.str_collection_cancel_error),
                    getResources().getColor(android.R.color.white), getResources().getColor(R.color.cl_80c469)).show();
        }
    }

    @Override
    public void removeCollectionError() {
        SnackbarUtils.make(rlContent, getString(R.string.str_collection_cancel_error), getResources().getColor(android.R.color.white),
                getResources().getColor(R.color.cl_80c469)).show();
    }

    @Override
    public void onShow() {
        mViewMask.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss() {
        mViewMask.setVisibility(View.GONE);
    }

    @Override
    public void shareFriends() {
        // 微信分享
        shareHelper.shareToWechat();
    }

    @Override
    public void shareQQ() {
        // QQ
        shareHelper.shareToQQ();
    }

    @Override
    public void shareMoments() {
        // 朋友圈
        shareHelper.shareToMoments();
    }

    @Override
    public void shareSina() {
        // 新浪微博
        shareHelper.shareToWeibo();
    }

    @Override
    public void shareSuccess(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Message.obtain takes a message from the system pool; the handler switches only on what,
        // while arg1 and obj carry the action code and platform.
        Message msg = Message.obtain();
        msg.what = SHARE_COMPLETE;
        msg.arg1 = i;
        msg.obj = platform;
        mHandler.sendMessage(msg);
    }

    @Override
    public void shareError(Platform platform, int i, Throwable throwable) {
        Message msg = Message.obtain();
        msg.what = SHARE_ERROR;
        msg.arg1 = i;
        msg.obj = platform;
        mHandler.sendMessage(msg);
    }

    @Override
    public void shareCancel(Platform platform, int i) {
        Message msg = Message.obtain();
        msg.what = SHARE_CANCEL;
        msg.arg1 = i;
        msg.obj = platform;
        mHandler.sendMessage(msg);
    }

    /**
     * 展示活动详情内容
     *
     * @param activities 活动信息
     */
    @SuppressWarnings("deprecation")
    private void showActivityContent(Activitys activities) {
        /** 活动详情容器 */
        // The content stub inflates once; a retry after a failed refresh reuses its views.
        if (CheckUtils.isNull(svActy)) {
            // setListener needs the views bound by initView, so the two calls keep this order.
            initView();
            setListener();
        }

        // On a retry after an error, the content is shown again and the error view hidden.
        rlContent.setVisibility(View.VISIBLE);
        if (CheckUtils.isNotNull(viewNetWorkError)) viewNetWorkError.setVisibility(View.GONE);

        this.activity = activities;

        tvTopTitle.setText(activities.sName);
        tvTitle.setText(activities.sName);
        tvPrice.setText(String.format(getString(R.string.str_price), activities.dPrice));
        tvPrice.setText(activities.dPrice);
        // 如果收藏，改变收藏小图标
        if (!"no".equals(activities.favourite)) {
            isCollection = true;
            btnCollection.setText(getString(R.string.str_collection_cancel));
            tvCollection.setBackgroundResource(R.drawable.ic_nav_fav_actived);
        }

        // 加载内容
        mWebView.loadData(HtmlUtils.wrapHtml(activities.tDesc), "text/html; charset=UTF-8", null);
        // 地址
        tvAddress.setText(activities.sAddress);
        // 活动照片主题banner
        bannerImageList = activities.sFiles;
        // createHolder returns this same instance each time, so the photo listener set later on it
        // reaches every page the banner builds.
        actyBannerAdapter = new ImageBannerFactory();
        vpBanner.setPages(new HolderCreator<ImageBannerFactory>() {
            @Override
            public ImageBannerFactory createHolder() {
                return actyBannerAdapter;
            }
        }, bannerImageList).setPageIndicator(new int[]{R.drawable.dot_normal, R.drawable.dot_select});

        // The carousel turns only with two or more images; with one image it stays still and
        // isTurning stays false.
        if (bannerImageList.size() > 1) {
            isTurning = true;
            vpBanner.startTurning(getResources().getInteger(R.integer.int_5000));
        }

        // 活动浏览图片设置监听
        setBrowseBannerListener();

        initMap(activities.sLat, activities.sLng);

        // The first image, if any, is used in the share content.
        shareHelper.setContent(activities.sName, activities.tDesc, activities.sFiles.isEmpty() ? null : activities.sFiles.get(0), getString(R.string.app_site), getString(R.string.app_name), getString(R.string.app_site), getString(R.string.app_site), Platform.SHARE_WEBPAGE);
    }

    private void initMap(String lat, String lng) {
        // Missing coordinates fall back to fixed defaults, so the map request is always sent with
        // both values.
        if (CheckUtils.isEmpty(lng)) lng = "113.7736826";
        if (CheckUtils.isEmpty(lat)) lat = "22.5555518";
        // Coordinates go into the query string unencoded, as received from the entity.
        String mapUrl = getString(R.string.server_url) + "/cl_api//api_baidu_static_image" + "?lat=" + lat + "&lng=" + lng;
        // The map is an img tag wrapped as HTML, so it loads under the cache-first setting made in
        // loadZoomView.
        ivLocation.loadData(HtmlUtils.wrapHtml("<img src='" + mapUrl + "' />"), "text/html; charset=utf-8", null);
    }

    /**
     * 展示 网络链接错误
     */
    private void showEmptyView() {
        if (CheckUtils.isNull(viewNetWorkError)) {
            // First error: inflate the stub and make a tap on it retry the load; later errors only
            // make the same view visible again.
            viewNetWorkError = ((ViewStub) findViewById(R.id.vstub_network_error)).inflate();
            viewNetWorkError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry uses the login state and id from the original load, and a success
                    // hides this view through showActivityContent.
                    mPresenter.loadActivity(isLogin, iEID);
                }
            });
        } else {
            viewNetWorkError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置轮播和缩放高度
     */
    private void initZoomScrollView() {
        // The header is screen width by 250dp, for example 1080 by 750 pixels on a screen with a
        // density factor of 3.
        final int screenWidth = ScreenUtils.getScreenWidth(this);
        final int bannerHeight = ScreenUtils.dp2px(this, 250);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(screenWidth, bannerHeight);

        svActy.setParallax(true);
        svActy.setHeaderLayoutParams(llParams);
    }

    // 通知活动信息是否已收藏
    private void notificationEvent() {
        // Called after a successful add or remove, and after returning from login with result 1.
        MessageEvent event = new MessageEvent();
        event.eventType = "refresh";
        EventBus.getDefault().post(event);
    }

    /**
     * 底部按钮动画显示和隐藏
     *
     * @param duration 动画时间
     */
    private void showMenuAnimation(int duration) {
        // Slides the menu up from 48dp below its place, about 144 pixels at a density factor of 3;
        // hideMenuAnimation runs the reverse.
        ObjectAnimator bottomAnim = ObjectAnimator.ofFloat(llyBottomMenu, "translationY", new float[]{ScreenUtils.dp2px(this, 48), 0f});
        bottomAnim.setDuration(duration);
        bottomAnim.start();

    }

    private void hideMenuAnimation(int duration) {
        ObjectAnimator bottomAnim = ObjectAnimator.ofFloat(llyBottomMenu, "translationY", new float[]{0f, ScreenUtils.dp2px(this, 48)});
        bottomAnim.setDuration(duration);
        bottomAnim.start();
    }

    @Override
    protected void onResume() {
        //开始轮播
        if (isTurning) {
            vpBanner.startTurning(getResources().getInteger(R.integer.int_5000));
        }
        super.onResume();
    }


    @Override
    protected void onPause() {
        // vpBanner is null until content has loaded, so it is checked before use.
        if (CheckUtils.isNotNull(vpBanner)
                && vpBanner.isTurning()) {
            vpBanner.stopTurning();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ShareSDK.stopSDK(this);

        // Both web views are null if content never loaded; the exception from destroy is caught so
        // super.onDestroy still runs.
        try {
            mWebView.destroy();
            ivLocation.destroy();
        } catch (Throwable ev) {

        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 from the collection click combined with result 1 is handled; login
        // state is read again before the refresh so the presenter gets the new value.
        if (requestCode == 1 && resultCode == 1) {
            notificationEvent();
            isLogin = UserPrefs.getInstance().getBoolean("user_is_login", false);
            mPresenter.refreshActivity(isLogin, iEID);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        /**
         * 如果点击分享，隐藏分享区域
         */
        if (CheckUtils.isNotNull(mShareView)
                && mShareView.isExpanded()) {
            mShareView.collapse();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * 静态Handler防止内存泄露
     */
    private static class ShareHandler extends Handler {
        /**
         * The weak reference keeps messages still in the queue from holding the activity in
         * memory.
         */
        private final WeakReference<ActyActivity> activityRef;  // 弱引用

        public ShareHandler(ActyActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected the reference returns null and the message is
            // dropped without a toast.
            ActyActivity activity = activityRef.get();

            if (activity != null) {
                switch (msg.what) {
                    case SHARE_COMPLETE:
                        activity.showShortToast(activity.getString(R.string.str_share_success));
                        break;
                    case SHARE_ERROR:
                        activity.showShortToast(activity.getString(R.string.str_share_error));
                        break;
                    case SHARE_CANCEL:
                        activity.showShortToast(activity.getString(R.string.str_share_cancel));
                        break;
                    default:

                        break;
                }
            }
        }
    }
}
