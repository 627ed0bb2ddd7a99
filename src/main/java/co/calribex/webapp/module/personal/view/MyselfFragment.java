/*
 * Shows the stored user's name and avatar under a blurred header, and hosts three child tabs
 * (tickets, activities, collection) in one container. On view creation each child is looked up by
 * its class-name tag and created if absent; switchFragment then hides the visible child and adds
 * or shows the next one. currentIndex and currentFragment track the visible child, and
 * currentIndex is saved across recreation. loadUserInfo reads UserPrefs on first load and again
 * when an EventBus login, exit or update event arrives; onActivityResult turns result codes into
 * such events. The head and inbox taps open login instead when not signed in.
 */
package co.calribex.webapp.module.personal.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.calribex.webapp.R;
import co.calribex.webapp.base.BaseFragment;
import co.calribex.webapp.common.utils.ImageBlurUtils;
import co.calribex.webapp.common.utils.ScreenUtils;
import co.calribex.webapp.common.utils.StringUtils;
import co.calribex.webapp.common.utils.glideUtil.GlideImageLoader;
import co.calribex.webapp.common.views.CircleImageView;
import co.calribex.webapp.entity.eventbus.MessageEvent;
import co.calribex.webapp.module.activity.view.ActyFragment;
import co.calribex.webapp.module.avatar.view.PhotoImageActivity;
import co.calribex.webapp.module.collection.CollectionFragment;
import co.calribex.webapp.module.home.view.HomeActivity;
import co.calribex.webapp.module.inbox.view.InBoxActivity;
import co.calribex.webapp.module.login.view.LoginRegistActivity;
import co.calribex.webapp.module.setting.view.SettingActivity;
import co.calribex.webapp.module.ticket.TicketFragment;
import co.calribex.webapp.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyselfFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private View rootView;
    private HomeActivity homeActivity;
    private TextView usernameView, leftTitleView, rightFirstTitleView, rightSecondTitleView;
    private RadioGroup tabGroup;
    private CircleImageView headView;
    private ImageView topImage;

    /**
     * Indexed 0 ticket, 1 activity, 2 collection; onCheckedChanged and currentIndex use the same
     * indices.
     */
    private Fragment[] fragments;
    /**
     * The child now shown. It is null until the first switchFragment or a restore, and while null
     * switchFragment adds instead of hiding and showing.
     */
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    private int currentIndex = 0;

    /**
     * Cached by loadUserInfo and read by the head and settings taps; the inbox tap reads the
     * preference directly instead.
     */
    private boolean loggedIn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so handleUpdatePersonInfo can run at any point
        // between these two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast ties this fragment to HomeActivity; attaching to any other activity throws
        // ClassCastException.
        homeActivity = (HomeActivity) context;
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again on later calls, so it must first be
        // detached from its old parent, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_myself, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        fragmentManager = getChildFragmentManager();
        fragments = new Fragment[3];
        // These tags match the class-name tags switchFragment adds with, so after recreation the
        // existing child instances are reused instead of being added again.
        fragments[0] = fragmentManager.findFragmentByTag(TicketFragment.class.getName());
        fragments[1] = fragmentManager.findFragmentByTag(ActyFragment.class.getName());
        fragments[2] = fragmentManager.findFragmentByTag(CollectionFragment.class.getName());

        if (fragments[0] == null) {
            fragments[0] = new TicketFragment();
        }
        if (fragments[1] == null) {
            fragments[1] = new ActyFragment();
        }
        if (fragments[2] == null) {
            fragments[2] = new CollectionFragment();
        }

        // On restore every child is hidden and only the saved index is shown, so children left
        // visible by the previous instance do not overlap.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("currentFragmentIndex");
            List<Fragment> fragmentList = fragmentManager.getFragments();
            for (Fragment fragment : fragmentList) {
                fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
            }
            fragmentManager.beginTransaction().show(fragments[currentIndex]).commitAllowingStateLoss();
            currentFragment = fragments[currentIndex];
        }
        return rootView;
    }

    @Override
    protected void initView() {
        topImage = (ImageView) rootView.findViewById(R.id.iv_top);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_tab);
        usernameView = (TextView) rootView.findViewById(R.id.tv_username);
        headView = (CircleImageView) rootView.findViewById(R.id.iv_head);
        leftTitleView = (TextView) rootView.findViewById(R.id.tv_left_title);
        rightFirstTitleView = (TextView) rootView.findViewById(R.id.tv_right_first_title);
        rightSecondTitleView = (TextView) rootView.findViewById(R.id.tv_right_second_title);
        applyStatusBarPadding();
    }

    // Pushes the top bar below the status bar
    private void applyStatusBarPadding() {
        RelativeLayout topBarLayout = (RelativeLayout) rootView.findViewById(R.id.rl_topbar);
        int height = ScreenUtils.getStatusBarHeight(homeActivity);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topBarLayout.getLayoutParams();
        params.setMargins(0, height, 0, 0);
        topBarLayout.setLayoutParams(params);
    }

    @Override
    protected void initData() {
        loadUserInfo();
        // Opens the collection tab. On a first run currentFragment is null, so fragments[2] is
        // added. After a restore the restored child is hidden and fragments[2] shown, or nothing
        // changes if index 2 was already showing.
        switchFragment(fragments[currentIndex], fragments[2]);
        currentIndex = 2;
    }

    private void loadUserInfo() {
        UserPrefs userPrefs = UserPrefs.getInstance();

        loggedIn = userPrefs.getBoolean("user_is_login", false);
        if (loggedIn) {
            String firstName = userPrefs.getString("sFirstName", "");
            // An empty stored first name shows the not-set text; a logged-out user sees the
            // not-logged-in text whatever name is stored.
            if (StringUtils.isNotEmpty(firstName)) {
                usernameView.setText(userPrefs.getString("sFirstName"));
            } else {
                usernameView.setText(getString(R.string.str_nosetting));
            }
        } else {
            usernameView.setText(getString(R.string.str_nologin));
        }

        // The avatar depends only on the stored image URL, not on the login flag. When a URL is
        // present, the header shows a blurred copy of the same bitmap once Glide delivers it.
        String headImageUrl = userPrefs.getString("image", "");
        if (StringUtils.isNotEmpty(headImageUrl)) {
            topImage.setVisibility(View.VISIBLE);
            GlideImageLoader.getInstance().loadBitmap(homeActivity, headImageUrl, new GlideImageLoader.BitmapLoadCallback() {
                @Override
                public void onBitmapLoaded(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                    headView.setImageBitmap(resource);
                    ImageBlurUtils.setBlurredImage(resource, topImage);
                }
            });
        } else {
            topImage.setVisibility(View.GONE);
            headView.setImageResource(R.drawable.ic_default_avator);
        }
    }

    @Override
    protected void setListener() {
        leftTitleView.setOnClickListener(this);
        rightSecondTitleView.setOnClickListener(this);
        rightFirstTitleView.setOnClickListener(this);
        headView.setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head:
                // Opens the photo viewer at position 0 of a one-item list that holds the stored
                // image URL.
                if (loggedIn) {
                    ArrayList<String> imageUrls = new ArrayList<>();
                    imageUrls.add(UserPrefs.getInstance().getString("image"));
                    Intent intent = new Intent(homeActivity, PhotoImageActivity.class);
                    intent.putExtra("currentItem", 0);
                    intent.putStringArrayListExtra("imageUrls", imageUrls);
                    startActivity(intent);
                    homeActivity.overridePendingTransition(R.anim.scale_enter, R.anim.hold);
                } else {
                    Intent intent = new Intent(homeActivity, LoginRegistActivity.class);
                    // Request code 1 pairs with onActivityResult, which posts a login event when
                    // the result code is also 1.
                    homeActivity.startActivityForResult(intent, 1);
                }
                break;
            case R.id.tv_left_title:
                // Settings opens either way. With request code 10, a returned 10 posts exit; with
                // code 1, a returned 1 posts login.
                if (loggedIn) {
                    Intent it = new Intent(homeActivity, SettingActivity.class);
                    homeActivity.startActivityForResult(it, 10);
                } else {
                    Intent it = new Intent(homeActivity, SettingActivity.class);
                    homeActivity.startActivityForResult(it, 1);
                }
                break;
            case R.id.tv_right_first_title:
                if (UserPrefs.getInstance().getBoolean("user_is_login", false)) {
                    homeActivity.startActivityByClass(InBoxActivity.class);
                } else {
                    Intent intent = new Intent(homeActivity, LoginRegistActivity.class);
                    homeActivity.startActivityForResult(intent, 1);
                }
                break;
            case R.id.tv_right_second_title:
                showCalendarPopup(v);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch passes the old index to switchFragment before updating currentIndex, because
        // that index picks the fragment to hide.
        switch (checkedId) {
            case R.id.rb_collection:
                switchFragment(fragments[currentIndex], fragments[2]);
                currentIndex = 2;
                break;
            case R.id.rb_activity:
                switchFragment(fragments[currentIndex], fragments[1]);
                currentIndex = 1;
                break;
            case R.id.rb_ticket:
                switchFragment(fragments[currentIndex], fragments[0]);
                currentIndex = 0;
                break;
        }
    }

    private void switchFragment(Fragment frontFragment, Fragment nextFragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // On the first switch only nextFragment is added, tagged with its class name;
        // frontFragment is ignored because nothing is shown yet. Example: initData with
        // currentIndex 0 adds fragments[2] and leaves fragments[0] untouched.
        if (currentFragment == null) {
            currentFragment = nextFragment;
            transaction.add(R.id.fl_container, currentFragment, currentFragment.getClass().getName()).commitAllowingStateLoss();
        } else if (currentFragment != nextFragment) {
            currentFragment = nextFragment;
            if (!nextFragment.isAdded()) {
                transaction.hide(frontFragment)
                        .add(R.id.fl_container, currentFragment, currentFragment.getClass().getName()).commit();
            } else {
                transaction.hide(frontFragment).show(currentFragment).commit();
            }
        }
    }

    private void showCalendarPopup(View v) {
        View dropView = LayoutInflater.from(getContext()).inflate(R.layout.layout_calendar, null);
        // A left padding of half the anchor's width starts the popup content under the anchor's
        // center.
        dropView.findViewById(R.id.lly_calendar).setPadding(v.getWidth() / 2, 0, 0, 0);
        PopupWindow calendarPopupWindow = new PopupWindow(dropView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Setting a background together with outside touch lets a tap outside the popup dismiss
        // it.
        calendarPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        calendarPopupWindow.setOutsideTouchable(true);
        calendarPopupWindow.setAnimationStyle(R.style.popupWindowAnimation);
        calendarPopupWindow.showAsDropDown(v);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdatePersonInfo(MessageEvent event) {
        // Login, logout and profile edits reload everything from prefs. updateHead instead carries
        // the new Bitmap in eventData and refreshes only the two images.
        if ("login".equals(event.eventType) || "exit".equals(event.eventType) || "update".equals(event.eventType)) {
            loadUserInfo();
        } else if ("updateHead".equals(event.eventType)) {
            Bitmap image = (Bitmap) event.eventData;
            headView.setImageBitmap(image);
            ImageBlurUtils.setBlurredImage(image, topImage);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back under the same key in createView on restore.
        outState.putInt("currentFragmentIndex", currentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MessageEvent event = new MessageEvent();
        // Any other request/result pair posts an event whose eventType is left unset.
        if (requestCode == 1 && resultCode == 1) {
            event.eventType = "login";
        } else if (requestCode == 10 && resultCode == 10) {
            event.eventType = "exit";
        }
        EventBus.getDefault().post(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
