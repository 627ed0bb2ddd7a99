/*
 * Hosts login and registration as two pages of a ViewPager, with two tab headers kept in step with
 * the pager. A tap on a header restyles the headers and moves the pager, and a swipe restyles them
 * through the page listener. initViews sets the content view before binding views, registers with
 * EventBus and starts ShareSDK; onDestroy stops ShareSDK and unregisters. A LoginModel posted on
 * the bus fills the login page's fields and returns the pager to page 0.
 */
package co.calribex.webapp.module.login.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import co.calribex.webapp.R;
import co.calribex.webapp.adapter.TabPagerAdapter;
import co.calribex.webapp.base.BaseActivity;
import co.calribex.webapp.entity.LoginModel;
import co.calribex.webapp.module.regist.view.RegistFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginRegistActivity extends BaseActivity {
    private LinearLayout registTab;
    private LinearLayout loginTab;
    /**
     * Order matters: index 0 is the LoginFragment that switchToLoginFragment casts, and index 1 is
     * the RegistFragment.
     */
    private List<Fragment> fragments;
    private ViewPager pager;
    private TextView backText;

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        hideBaseTitleBar();
        // The content view must be set before bindViews, because its findViewById calls would
        // otherwise find nothing.
        setBaseContentView(R.layout.act_login);
        EventBus.getDefault().register(this);
        bindViews();
        setupPager();
        setupListeners();
    }

    private void bindViews() {
        // ShareSDK starts here, before LoginFragment can request a platform, and stops in
        // onDestroy.
        ShareSDK.initSDK(this);
        backText = (TextView) findViewById(R.id.tv_back);
        loginTab = (LinearLayout) findViewById(R.id.lly_login);
        registTab = (LinearLayout) findViewById(R.id.lly_regist);
        pager = (ViewPager) findViewById(R.id.vp_container);
    }

    private void setupPager() {
        fragments = new ArrayList<>();
        fragments.add(new LoginFragment());
        fragments.add(new RegistFragment());
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));

    }

    private void setupListeners() {
        backText.setOnClickListener(this);
        loginTab.setOnClickListener(this);
        registTab.setOnClickListener(this);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the header styling in step with swipes; the positions follow the order of
                // the fragments list.
                switch (position) {
                    case 0:
                        showLoginTab();
                        break;
                    case 1:
                        showRegistTab();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initWidgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.lly_login:
                // The header is restyled directly, because onPageSelected does not fire when the
                // pager is already on that page.
                showLoginTab();
                pager.setCurrentItem(0);
                break;
            case R.id.lly_regist:
                showRegistTab();
                pager.setCurrentItem(1);
                break;
            default:
                break;
        }

    }


    /**
     * The selected header gets the cl_font_46 color and a visible underline view. The other header
     * gets cl_font_ba and an INVISIBLE underline, which still takes up its space.
     */
    private void showLoginTab() {
        ((TextView) findViewById(R.id.tv_login)).setTextColor(getResources().getColor(R.color.cl_font_46));
        findViewById(R.id.view_login).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.tv_regist)).setTextColor(getResources().getColor(R.color.cl_font_ba));
        findViewById(R.id.view_regist).setVisibility(View.INVISIBLE);
    }

    private void showRegistTab() {
        ((TextView) findViewById(R.id.tv_regist)).setTextColor(getResources().getColor(R.color.cl_font_46));
        findViewById(R.id.view_regist).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.tv_login)).setTextColor(getResources().getColor(R.color.cl_font_ba));
        findViewById(R.id.view_login).setVisibility(View.INVISIBLE);
    }

    /**
     * Runs on the main thread whatever thread posts the LoginModel, since it touches views.
     * fragments.get(0) must be the LoginFragment added in setupPager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void switchToLoginFragment(final LoginModel loginModel) {
        LoginFragment loginFragment = (LoginFragment) fragments.get(0);
        loginFragment.fillAccount(loginModel.userName, loginModel.userPwd);
        pager.setCurrentItem(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity directly, and the event is still passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
        EventBus.getDefault().unregister(this);
    }
}
