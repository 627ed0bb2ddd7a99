/*
 * Shows a course detail screen. It loads the course through CoursePresenter using the "iCID"
 * intent extra, then inflates the content stub and fills in the text, banner, description web
 * view, map preview and first comments. Taps open the map, comments, chat, payment or workshop
 * screens, or the login screen with request code 1 when no user is signed in. A successful login
 * result refreshes the login flag and the course. Favourite changes and logins post a "refresh"
 * EventBus event, and share results reach the user as toasts through a weakly held handler.
 * Scrolling fades the top bar in over the banner height and slides the bottom menu away past it.
 */
package co.calribex.webapp.module.course.view;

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
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import co.calribex.webapp.R;
import co.calribex.webapp.adapter.CommentAdapter;
import co.calribex.webapp.adapter.ImageBannerHolder;
import co.calribex.webapp.prefs.UserPrefs;
import co.calribex.webapp.base.BaseActivity;
import co.calribex.webapp.common.callback.PhotoBrowseListener;
import co.calribex.webapp.common.utils.ReleaseWebView;
import co.calribex.webapp.common.utils.DateUtils;
import co.calribex.webapp.common.utils.ScreenUtils;
import co.calribex.webapp.common.utils.ShareHelper;
import co.calribex.webapp.common.utils.SnackbarUtils;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.HtmlUtils;
import co.calribex.webapp.common.utils.glideUtil.GlideImageLoader;
import co.calribex.webapp.common.views.ClickWebView;
import co.calribex.webapp.common.views.RoundImageView;
import co.calribex.webapp.common.views.ShareView;
import co.calribex.webapp.common.views.pulltozoom.PullToZoomScrollViewEx;
import co.calribex.webapp.common.views.viewpagerbanner.holder.HolderCreator;
import co.calribex.webapp.common.views.viewpagerbanner.ConvenientBanner;
import co.calribex.webapp.entity.Comment;
import co.calribex.webapp.entity.Course;
import co.calribex.webapp.entity.Inbox;
import co.calribex.webapp.entity.eventbus.MessageEvent;
import co.calribex.webapp.module.avatar.view.PhotoImageActivity;
import co.calribex.webapp.module.chat.view.ChatActivity;
import co.calribex.webapp.module.course.presenter.CoursePresenter;
import co.calribex.webapp.module.course.contract.CourseContract;
import co.calribex.webapp.module.evaluation.view.EvaluationActivity;
import co.calribex.webapp.module.login.view.LoginRegistActivity;
import co.calribex.webapp.module.map.view.MapActivity;
import co.calribex.webapp.module.payment.view.PaymentActivity;
import co.calribex.webapp.module.workshop.view.WorkShopActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 课程详情
 */
public class CourseDetailActivity extends BaseActivity<CoursePresenter> implements
        ShareHelper.ShareListener, ShareView.ShareListener, ShareView.StatusListener,
        CourseContract.CourseView {

    /**
     * Turns share results into toasts. It is created with the activity, so it is bound to the
     * looper of the thread that constructs the activity.
     */
    private final ShareHandler mHandler = new ShareHandler(this);
    /**
     * Set only by showCourseContent when a non-null course arrives. Click handlers check it
     * because it stays null before that and after a failed load.
     */
    private Course mCourse;
    private ShareHelper shareHelper;
    /**
     * Mirrors the course's favourite field: false only when that field is "no". The collection
     * click uses it to choose between remove and add.
     */
    private boolean isCollection;
    private boolean isMenuHidden;
    /**
     * Course id read from the intent extra "iCID". It is reused for reloads, favourites, comments
     * and the retry on the error view.
     */
    private String iCID;
    /**
     * Read from UserPrefs at start and read again only after a login result with request code 1.
     */
    private boolean isLogin;
    /**
     * Set when the banner was started because it has more than one image, so onResume restarts the
     * turning that onPause stopped.
     */
    private boolean isTurning;
    /**
     * Height of the zoom header, read on each global layout, and the scroll distance over which
     * the top bar fades in. While it is 0, any positive scroll goes straight to the fully opaque
     * branch, so no division by zero occurs.
     */
    private int bannerHeight;
    private AnimationDrawable animationDrawable;
    private List<String> bannerImageList;
    private ImageBannerHolder bannerHolder;

    private LinearLayout llyLoading;
    private ImageView ivLoading;
    private View mViewMask;
    private TextView tvBack;
    private TextView tvShare;
    private Button btnAttend;
    private Button btnCollection;
    private ShareView mShareView;
    private RelativeLayout rlTopBar;
    private View viewNetWorkError;
    private LinearLayout btnInformation;
    private LinearLayout rlTopbarContainer;

    private View zoomView;
    private ReleaseWebView webvIntroduce;
    private PullToZoomScrollViewEx svCourse;
    private LinearLayout llyBottomMenu;
    private TextView tvCollection;
    private TextView tvTopTitle;
    private RelativeLayout rlContent;
    private View contentView;
    private TextView tvTitle;
    private TextView tvPrice;
    private Button btnAllComment;
    private LinearLayout llyWorkshop;
    private TextView tvAddress;
    private RoundImageView ivWorkShop;
    private TextView tvWorkShop;
    private ClickWebView ivLocation;
    private LinearLayout llyComment;
    private ConvenientBanner vpBanner;
    private View viewLine;
    private ListView lvComment;
    private TextView tvNoComment;
    private TextView tvPhone;
    private TextView tvCommentNum;
    private TextView tvEmail;
    private RatingBar rbEvaluation;

    /**
     * Message codes for the share callbacks. They only need to be distinct within ShareHandler;
     * arg1 and obj are set but not read there.
     */
    private static final int SHARE_COMPLETE = 2;
    private static final int SHARE_ERROR = 3;
    private static final int SHARE_CANCEL = 4;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Paired with ShareSDK.stopSDK in onDestroy.
        ShareSDK.initSDK(this);
        shareHelper = ShareHelper.getInstance(getApplicationContext(), this);
        // Only the loading views exist at this point. The course content sits in a ViewStub that
        // initView inflates after the course arrives, so most view fields stay null until then.
        setContentView(R.layout.act_course_container);
        llyLoading = (LinearLayout) findViewById(R.id.lly_loading);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        // initData calls mPresenter, so initPresenter must already have set it by the time this
        // runs.
        initData();
    }

    @Override
    protected void initPresenter() {
        mPresenter = new CoursePresenter();
        mPresenter.setView(this);
    }

    private void initView() {
        // Inflating the stub replaces it in the hierarchy. Every view field below is looked up
        // inside the inflated content rather than the whole window.
        View mCourseView = ((ViewStub) findViewById(R.id.vs_course_content)).inflate();
        viewLine = mCourseView.findViewById(R.id.view_line);
        mViewMask = mCourseView.findViewById(R.id.view_mask);
        tvBack = (TextView) mCourseView.findViewById(R.id.tv_back);
        tvShare = (TextView) mCourseView.findViewById(R.id.tv_share);
        btnAttend = (Button) mCourseView.findViewById(R.id.btn_attend);
        btnCollection = (Button) mCourseView.findViewById(R.id.btn_collection);
        mShareView = (ShareView) mCourseView.findViewById(R.id.mShareView);
        rlTopBar = (RelativeLayout) mCourseView.findViewById(R.id.rl_topbar);
        tvTopTitle = (TextView) mCourseView.findViewById(R.id.tv_topic_title);
        tvCollection = (TextView) mCourseView.findViewById(R.id.tv_collection);
        svCourse = (PullToZoomScrollViewEx) mCourseView.findViewById(R.id.sv_course);
        llyBottomMenu = (LinearLayout) mCourseView.findViewById(R.id.lly_bottom_menu);
        btnInformation = (LinearLayout) mCourseView.findViewById(R.id.lly_information);
        rlTopbarContainer = (LinearLayout) mCourseView.findViewById(R.id.rl_topbar_container);
        // Must run after svCourse is assigned, because it reads the zoom header and content views
        // from it.
        loadZoomView();
        initTopBar();
        tvBack.setFocusable(true);
        tvBack.setFocusableInTouchMode(true);
        tvBack.requestFocus();
    }

    private void loadZoomView() {
        // The header and body belong to the pull-to-zoom scroll view, so their children are found
        // through those views.
        zoomView = svCourse.getZoomView();
        contentView = svCourse.getContentView();
        vpBanner = (ConvenientBanner) zoomView.findViewById(R.id.vp_banner);
        tvPhone = (TextView) contentView.findViewById(R.id.tv_phone);
        tvEmail = (TextView) contentView.findViewById(R.id.tv_email);
        tvNoComment = (TextView) contentView.findViewById(R.id.tv_no_comment);
        tvAddress = (TextView) contentView.findViewById(R.id.tv_address);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_course_title);
        tvPrice = (TextView) contentView.findViewById(R.id.tv_course_price);
        llyComment = (LinearLayout) contentView.findViewById(R.id.lly_comment);
        tvWorkShop = (TextView) contentView.findViewById(R.id.tv_workshop);
        lvComment = (ListView) contentView.findViewById(R.id.lv_comment);
        rlContent = (RelativeLayout) contentView.findViewById(R.id.content);
        btnAllComment = (Button) contentView.findViewById(R.id.btn_all_comment);
        rbEvaluation = (RatingBar) contentView.findViewById(R.id.rb_evaluation);
        webvIntroduce = (ReleaseWebView) contentView.findViewById(R.id.webv_introduce);
        llyWorkshop = (LinearLayout) contentView.findViewById(R.id.lly_workshop);
        tvCommentNum = (TextView) contentView.findViewById(R.id.tv_evaluation_num);
        ivWorkShop = (RoundImageView) contentView.findViewById(R.id.iv_workshop);
        ivLocation = (ClickWebView) contentView.findViewById(R.id.iv_location);

        // The description is loaded as an HTML string in showCourseContent, with DOM storage and
        // database support enabled for it.
        WebSettings mWebSettings = webvIntroduce.getSettings();
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        WebSettings mapWebSettings = ivLocation.getSettings();
        mapWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setLoadsImagesAutomatically(true);

        // The map preview is a web view used as a clickable image. Its taps open MapActivity
        // through initWidgetClick.
        ivLocation.setOnClickListener(this);
        llyWorkshop.setOnClickListener(this);
        btnAllComment.setOnClickListener(this);
        tvNoComment.setOnClickListener(this);
        // Sizes the header to full screen width and 250dp before the layout listener below
        // measures it.
        initZoomScrollView();
        // The listener is never removed. Each layout pass rereads the header height and installs
        // the scroll listener again.
        zoomView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bannerHeight = zoomView.getHeight();
                svCourse.setScrollViewListener(new PullToZoomScrollViewEx.ScrollListener() {
                    @Override
                    public void onScrollChanged(int scrollY) {
                        // At or above the top, the title and the bar background are fully
                        // transparent.
                        if (scrollY <= 0) {
                            tvTopTitle.setTextColor(Color.argb(0, 70, 70, 70));
                            rlTopbarContainer.setBackgroundColor(Color.argb(0, 255, 255, 255));
                        } else if (scrollY > 0 && scrollY < bannerHeight) {
                            // Alpha grows linearly with scroll over the header height. For a 500px
                            // header and scrollY 125, scale is 0.25 and alpha is 63.75, which the
                            // cast turns into 63.
                            float scale = (float) scrollY / bannerHeight;
                            float alpha = 255 * scale;
                            tvTopTitle.setTextColor(Color.argb((int) alpha, 70, 70, 70));
                            rlTopbarContainer.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                            // isMenuHidden means the bottom menu has been slid away. It starts
                            // false, so the menu is visible until the user scrolls past the
                            // banner, and each transition animates only once.
                            if (isMenuHidden) {
                                showMenuAnimation(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                                isMenuHidden = false;
                                viewLine.setVisibility(View.GONE);
                            }
                        } else {
                            // Past the header the bar is fully opaque, and the title colour keeps
                            // the last value set in the middle branch.
                            rlTopbarContainer.setBackgroundColor(Color.argb(255, 255, 255, 255));
                            if (!isMenuHidden) {
                                hideMenuAnimation(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                                isMenuHidden = true;
                                viewLine.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onScrollBottom(boolean isBottom) {

                    }
                });
            }
        });
    }

    private void initTopBar() {
        // The cast assumes the top bar sits in a LinearLayout. A top margin equal to the status
        // bar height keeps the bar below it.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlTopBar.getLayoutParams();
        layoutParams.setMargins(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        rlTopBar.setLayoutParams(layoutParams);
    }

    private void initData() {
        try {
            // Login state is read once here, and clicks that need an account check this cached
            // flag.
            isLogin = UserPrefs.getInstance().getBoolean("user_is_login", false);
            iCID = (String) getValueFromIntent("iCID");
            // Without an id no request is made, so the content stub is never inflated.
            if (CheckUtils.isNotEmpty(iCID)) {
                mPresenter.loadCourse(iCID, isLogin);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Needs initView to have run first, because every target view comes from the inflated content.
     */
    private void setListener() {
        tvBack.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        btnAttend.setOnClickListener(this);
        mViewMask.setOnClickListener(this);
        mShareView.setOnShareListener(this);
        mShareView.setOnStatusListener(this);
        tvCollection.setOnClickListener(this);
        btnCollection.setOnClickListener(this);
        btnInformation.setOnClickListener(this);
    }

    private void setBrowseBannerListener() {
        bannerHolder.setPhotoListener(new PhotoBrowseListener() {
            @Override
            public void onBrowsePhoto(int position) {
                Intent intent = new Intent(CourseDetailActivity.this, PhotoImageActivity.class);
                // The viewer opens on the tapped banner page and receives the full image list.
                intent.putExtra("currentItem", position);
                // The cast requires sPics to be an ArrayList at runtime. Any other List type
                // throws ClassCastException here.
                intent.putStringArrayListExtra("imageUrls", (ArrayList<String>) bannerImageList);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initWidgetClick(View view) {
        // Actions that need an account start login with request code 1, and onActivityResult
        // matches that code to refresh state.
        switch (view.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.tv_share:
                if (mShareView.isExpanded()) {
                    mShareView.collapse();
                } else {
                    mShareView.expand();
                }
                break;
            case R.id.tv_collection:
            case R.id.btn_collection:
                // The favourite flag picks the call. The result callbacks change the flag only
                // when the reply is "success".
                if (isLogin) {
                    if (isCollection) {
                        mPresenter.removeFavourite(iCID, "1");  // 取消收藏
                    } else {
                        mPresenter.addFavourite(iCID, "1"); // 加入收藏
                    }
                } else {
                    startActivityForResult(new Intent(this, LoginRegistActivity.class), 1);
                }
                break;
            case R.id.view_mask:
                if (mShareView.isExpanded()) {
                    mShareView.collapse();
                }
                break;
            case R.id.iv_location: // 查看地图
                // Passes the course name, address and raw coordinate strings. Nothing happens
                // before a course has loaded.
                if (CheckUtils.isNotNull(mCourse)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", mCourse.sName);
                    bundle.putString("address", mCourse.sAddress);
                    bundle.putString("plng", mCourse.sLng);
                    bundle.putString("plat", mCourse.sLat);
                    startActivityByClass(MapActivity.class, bundle);
                }
                break;
            case R.id.tv_no_comment:
            case R.id.btn_all_comment:  // 更多评论
                if (isLogin) {
                    if (CheckUtils.isNotNull(mCourse)) {
                        Bundle bundle = new Bundle();
                        // The comments screen gets the course id as a serializable extra.
                        bundle.putSerializable("iCID", mCourse.iCID);
                        startActivityByClass(EvaluationActivity.class, bundle);
                    }
                } else {
                    startActivityForResult(new Intent(this, LoginRegistActivity.class), 1);
                }

                break;
            case R.id.lly_information:  // 咨询
                if (isLogin) {
                    if (CheckUtils.isNotNull(mCourse)) {
                        Bundle bundle = new Bundle();
                        Inbox inbox = new Inbox();
                        // The chat partner id is always the course's member id. The display name
                        // is the shop name when set, otherwise the member's first and last names.
                        inbox.iOtherMID = mCourse.iMemberId;
                        if (CheckUtils.isNotEmpty(mCourse.sShopName)) {
                            inbox.sFirstName = mCourse.sShopName;
                            inbox.sLastName = "";
                        } else {
                            inbox.sFirstName = mCourse.sFirstName;
                            inbox.sLastName = mCourse.sLastName;
                        }
                        bundle.putSerializable("inbox", inbox);
                        startActivityByClass(ChatActivity.class, bundle);
                    }
                } else {
                    startActivityForResult(new Intent(this, LoginRegistActivity.class), 1);
                }

                break;
            case R.id.btn_attend:
                if (isLogin) {
                    Bundle bundle = new Bundle();
                    // Hands the whole course object to the payment screen.
                    bundle.putSerializable("course", mCourse);
                    startActivityByClass(PaymentActivity.class, bundle);
                } else {
                    startActivityForResult(new Intent(this, LoginRegistActivity.class), 1);
                }
                break;
            case R.id.lly_workshop:
                if (CheckUtils.isNotNull(mCourse)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("iMemberId", mCourse.iMemberId);
                    startActivityByClass(WorkShopActivity.class, bundle);
                }
                break;
        }
    }

    @Override
    public void showLoading() {
        llyLoading.setVisibility(View.VISIBLE);
        // Assumes the loading image's background is an AnimationDrawable. The reference is kept so
        // hideLoading can stop the same animation.
        animationDrawable = (AnimationDrawable) ivLoading.getBackground();
        animationDrawable.start();
    }

    @Override
    public void hideLoading() {
        llyLoading.setVisibility(View.GONE);
        // Relies on showLoading having run first; otherwise animationDrawable is still null.
        animationDrawable.stop();
    }

    @Override
    public void setCourseInfo(Course mCourse) {
        // Comments are requested before the content is shown. loadCommentSuccess writes to views
        // that exist only after showCourseContent has inflated them.
        mPresenter.loadComments(this.iCID, "1", "3");
        showCourseContent(mCourse);
    }

    @Override
    public void loadCommentSuccess(List<Comment> comments) {
        // With 0 comments, the list, the all-comments button and the section are hidden and the
        // placeholder is shown. With 1 to 3, every comment is listed. With more, the first three
        // are listed while the count shows the full size, so 7 comments give "7" and three rows.
        switch (comments.size()) {
            case 0:
                lvComment.setVisibility(View.GONE);
                btnAllComment.setVisibility(View.GONE);
                llyComment.setVisibility(View.GONE);
                tvNoComment.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 2:
            case 3:
                tvCommentNum.setText(String.valueOf(comments.size()));
                lvComment.setAdapter(new CommentAdapter(CourseDetailActivity.this, comments));
                break;
            default:
                tvCommentNum.setText(String.valueOf(comments.size()));
                lvComment.setAdapter(new CommentAdapter(this, comments.subList(0, 3)));
                break;
        }
    }

    @Override
    public void loadCommentError() {

    }

    @Override
    public void addCollectionSuccess(String result) {
        // Only the exact string "success" counts. Any other reply, including null, shows the
        // failure snackbar and leaves the button, icon and flag unchanged.
        if ("success".equals(result)) {
            btnCollection.setText(getString(R.string.str_collection_cancel));
            tvCollection.setBackgroundResource(R.drawable.ic_nav_fav_actived);
            isCollection = true;
            // Tells other screens over EventBus that favourites have changed.
            notificationEvent();
            SnackbarUtils.makeSnackbar(rlContent, getString(R.string.str_collection_success),
                    getResources().getColor(
                            android.R.color.white), getResources().getColor(R.color.cl_80c469)).show();
        } else {
            SnackbarUtils.makeSnackbar(rlContent, getString(R.string.str_collection_error),
                    getResources().getColor(
                            android.R.color.white), getResources().getColor(R.color.cl_80c469)).show();
        }
    }

    @Override
    public void addCollectionError() {
        SnackbarUtils.makeSnackbar(rlContent, getString(R.string.str_collection_error), getResources().getColor(
                android.R.color.white), getResources().getColor(R.color.cl_80c469)).show();
    }

    @Override
    public void removeCollectionSuccess(String result) {
        // Mirrors addCollectionSuccess: on "success" it resets the text, icon and flag, then
        // broadcasts the refresh.
        if ("success".equals(result)) {
            btnCollection.setText(getString(R.string.str_collection));
            tvCollection.setBackgroundResource(R.drawable.ic_nav_fav);
            isCollection = false;
            notificationEvent();
            SnackbarUtils.makeSnackbar(rlContent, getString(R.string.str_collection_cancel),
                    getResources().getColor(
                            android.R.color.white), getResources().getColor(R.color.cl_80c469)).show();
        } else {
            SnackbarUtils.makeSnackbar(rlContent, getString(R.string.str_collection_cancel_error),
                    getResources().getColor(
                            android.R.color.white), getResources().getColor(R.color.cl_80c469)).show();
        }
    }

    @Override
    public void removeCollectionError() {
        SnackbarUtils.makeSnackbar(rlContent, getString(R.string.str_collection_cancel_error),
                getResources().getColor(
                        android.R.color.white), getResources().getColor(R.color.cl_80c469)).show();
    }

    @Override
    public void showError() {
        // Load failures show the network error view, and tapping it retries the load.
        showEmptyView();
    }

    @Override
    public void refreshCourseInfo(Course mCourse) {
        // Any value other than "no", including null, is treated as favourited. This writes to
        // inflated content views, so showCourseContent must have run.
        if ("no".equals(mCourse.favourite)) {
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
    public void onShow() {
        // The mask is shown while the share panel is open, and tapping it collapses the panel.
        mViewMask.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss() {
        mViewMask.setVisibility(View.GONE);
    }

    @Override
    public void shareFriends() {
        // Each share target delegates to ShareHelper, which uses the content set at the end of
        // showCourseContent.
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
    public void shareSuccess(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Each result is sent as a message to mHandler, so the toast appears on the handler's
        // thread. arg1 carries the action code and obj the platform.
        Message message = Message.obtain();
        message.what = SHARE_COMPLETE;
        message.arg1 = i;
        message.obj = platform;
        mHandler.sendMessage(message);
    }

    @Override
    public void shareError(Platform platform, int i, Throwable throwable) {
        Message message = Message.obtain();
        message.what = SHARE_ERROR;
        message.arg1 = i;
        message.obj = platform;
        mHandler.sendMessage(message);
    }

    @Override
    public void shareCancel(Platform platform, int i) {
        Message message = Message.obtain();
        message.what = SHARE_CANCEL;
        message.arg1 = i;
        message.obj = platform;
        mHandler.sendMessage(message);
    }

    private static class ShareHandler extends Handler {

        /**
         * The handler does not keep the activity alive. If the activity has been collected,
         * pending messages are dropped.
         */
        private final WeakReference<CourseDetailActivity> activityRef;

        public ShareHandler(CourseDetailActivity activity) {
            this.activityRef = new WeakReference<CourseDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CourseDetailActivity activity = activityRef.get();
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
                }
            }
        }
    }

    private void showCourseContent(Course mCourse) {
        // initView and setListener run even when the course is null, so the content is inflated
        // but left unfilled.
        initView();
        setListener();
        if (CheckUtils.isNotNull(mCourse)) {
            rlContent.setVisibility(View.VISIBLE);
            // Hides an error view left over from an earlier failed load once data arrives.
            if (CheckUtils.isNotNull(viewNetWorkError)) {
                viewNetWorkError.setVisibility(View.GONE);
            }
            this.mCourse = mCourse;
            tvTitle.setText(mCourse.sName);
            tvPrice.setText(String.format(getString(R.string.str_price), mCourse.dPrice));
            tvTopTitle.setText(mCourse.sName);
            tvPhone.setText(mCourse.sTelphone);
            tvWorkShop.setText(mCourse.sShopName);
            // Sets only the favourited state. For "no", the flag stays false and the layout's
            // default text and icon remain.
            if (!"no".equals(mCourse.favourite)) {
                isCollection = true;
                btnCollection.setText(getString(R.string.str_collection_cancel));
                tvCollection.setBackgroundResource(R.drawable.ic_nav_fav_actived);
            }
            boolean isAttend = false;
            // The attend button shows when any schedule entry starts after now; otherwise the
            // collect button takes its place. With one session yesterday and one tomorrow, the
            // loop stops at tomorrow and isAttend is true.
            if (CheckUtils.isNotNull(mCourse.ClassSchedule) && mCourse.ClassSchedule.size() != 0) {
                for (int i = 0; i < mCourse.ClassSchedule.size(); i++) {
                    Date mCourseDate = DateUtils.parseDateTime(mCourse.ClassSchedule.get(i).sTimeStart);
                    // Now is formatted and parsed back, so it has the precision of the DateUtils
                    // format before the comparison.
                    if (mCourseDate.after(DateUtils.parseDateTime(DateUtils.formatDateTime(new Date())))) {
                        isAttend = true;
                        break;
                    }
                }
            }
            if (!isAttend) {
                btnAttend.setVisibility(View.GONE);
                btnCollection.setVisibility(View.VISIBLE);
            } else {
                btnAttend.setVisibility(View.VISIBLE);
                btnCollection.setVisibility(View.GONE);
            }

            // The description HTML is wrapped and loaded as UTF-8 data.
            webvIntroduce.loadData(HtmlUtils.wrapHtml(mCourse.tDesc), "text/html; charset=UTF-8", null);
            tvEmail.setText(mCourse.sEmail);
            tvAddress.setText(mCourse.sAddress);
            // dScore must be a numeric string. Null throws NullPointerException and non-numeric
            // text throws NumberFormatException, and both escape this method.
            rbEvaluation.setRating(Float.parseFloat(mCourse.dScore));
            bannerImageList = mCourse.sPics;
            // The holder must exist before setBrowseBannerListener runs. The creator hands back
            // this one instance, so the photo listener attached to it applies to the banner.
            bannerHolder = new ImageBannerHolder();
            vpBanner.setPages(new HolderCreator<ImageBannerHolder>() {
                @Override
                public ImageBannerHolder createHolder() {
                    return bannerHolder;
                }
            }, bannerImageList).setPageIndicator(new int[]{R.drawable.dot_normal, R.drawable.dot_select});
            setBrowseBannerListener();
            GlideImageLoader.getInstance().loadCrossFade(this, mCourse.sShopPicture, ivWorkShop);
            initMap(this.mCourse.sLat, this.mCourse.sLng);
            // A single image is not auto-scrolled. isTurning records that the banner was started,
            // for onResume.
            if (bannerImageList.size() > 1) {
                isTurning = true;
                vpBanner.startTurning(getResources().getInteger(R.integer.int_5000));
            }
            // The share picture is the first entry of sPics, or none when sPics is empty.
            shareHelper.setContent(this.mCourse.sName, this.mCourse.tDesc, this.mCourse.sPics.isEmpty() ? null : this.mCourse.sPics.get(0),
                    getString(R.string.app_site),
                    getString(R.string.app_name),
                    getString(R.string.app_site),
                    getString(R.string.app_site),
                    Platform.SHARE_WEBPAGE);
        }
    }

    private void initMap(String lat, String lng) {
        // Empty coordinates fall back to fixed defaults, so the preview still loads.
        if (CheckUtils.isEmpty(lng)) {
            lng = "113.7736826";
        }
        if (CheckUtils.isEmpty(lat)) {
            lat = "22.5555518";
        }
        // The map picture is fetched from the app server's static-image endpoint, with latitude
        // and longitude as query parameters, and shown inside a web view.
        String mapImage = "<img src='" + getString(R.string.server_url) + "/cl_api//api_baidu_static_image?lat=" + lat + "&lng=" + lng
                + "' />";
        ivLocation.loadData(HtmlUtils.wrapHtml(mapImage), "text/html; charset=utf-8", null);
    }

    private void showEmptyView() {
        // The first failure inflates the error stub, which appears visible. Later failures only
        // make it visible again, and its tap retries with the same id and cached login flag.
        if (CheckUtils.isNull(viewNetWorkError)) {
            viewNetWorkError = ((ViewStub) findViewById(R.id.vstub_network_error)).inflate();
            viewNetWorkError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.loadCourse(iCID, isLogin);
                }
            });
        } else {
            viewNetWorkError.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login launches use request code 1, and result code 1 marks a completed login.
        // The login flag is read again before the course is refreshed with it.
        if (requestCode == 1 && resultCode == 1) {
            notificationEvent();
            isLogin = UserPrefs.getInstance().getBoolean("user_is_login", false);
            mPresenter.refreshCourse(iCID, isLogin);
        }
    }

    private void initZoomScrollView() {
        // The header is full screen width and 250dp tall, with parallax on.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(this), ScreenUtils.dp2px(this, 250));
        svCourse.setParallax(true);
        svCourse.setHeaderLayoutParams(layoutParams);
    }

    private void notificationEvent() {
        // Subscribers elsewhere receive an event with type "refresh".
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.eventType = "refresh";
        EventBus.getDefault().post(messageEvent);
    }

    private void showMenuAnimation(int duration) {
        // Slides the bottom menu up from 48dp below its place back to its resting position.
        // hideMenuAnimation does the reverse.
        ObjectAnimator animator = ObjectAnimator.ofFloat(llyBottomMenu, "translationY", ScreenUtils.dp2px(this, 48), 0);
        animator.setDuration(duration);
        animator.start();
    }

    private void hideMenuAnimation(int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(llyBottomMenu, "translationY", 0, ScreenUtils.dp2px(this, 48));
        animator.setDuration(duration);
        animator.start();
    }

    @Override
    protected void onResume() {
        // Restarts the turning that onPause stopped, at the same interval showCourseContent uses.
        if (isTurning) {
            vpBanner.startTurning(getResources().getInteger(R.integer.int_5000));
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // vpBanner is null until the content is inflated, hence the null check.
        if (CheckUtils.isNotNull(vpBanner) && vpBanner.isTurning()) {
            vpBanner.stopTurning();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
        // Destroys both web views to release them. Any Throwable, including a null view when the
        // content was never inflated, is discarded.
        try {
            ivLocation.destroy();
            webvIntroduce.destroy();
        } catch (Throwable e) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isClose = false;
        // Any key, not only Back, collapses an open share panel and is consumed. mShareView is
        // null before the content is inflated, so keys then get default handling.
        if (CheckUtils.isNotNull(mShareView) && mShareView.isExpanded()) {
            mShareView.collapse();
            isClose = true;
        } else {
            isClose = super.onKeyDown(keyCode, event);
        }
        return isClose;
    }

}
