/*
 * Hosts three tab pages (HomeFragment, TagFragment, MyselfFragment) in one container and switches
 * between them by hiding the current page and showing or adding the chosen one. A tap on a nav bar
 * item goes through initWidgetClick to switchFragment and then selectTab, which restyles the icons
 * and labels. currentIndex, currentFragment and fragments are shared by those methods and by
 * restoreFragmentState, which rebuilds the same state after recreation from the index saved in
 * onSaveInstanceState. Pressing back twice within two seconds sends an "exit" intent that
 * onNewIntent turns into finish. Two result pairs are forwarded to MyselfFragment.
 */
package co.calribex.webapp.module.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import co.calribex.webapp.R;
import co.calribex.webapp.base.BaseActivity;
import co.calribex.webapp.common.callback.Callback;
import co.calribex.webapp.module.tag.view.TagFragment;
import co.calribex.webapp.module.personal.view.MyselfFragment;

import com.d.a.b;
import com.pgyersdk.update.PgyUpdateManager;

import java.util.List;

/**
 * Implements Callback through run(), which jumps back to the home tab.
 */
public class HomeActivity extends BaseActivity implements Callback {

    private TextView tvHome;
    private TextView tvAll;
    private TextView tvMyself;
    private LinearLayout llyNavHome;
    private LinearLayout llyNavAll;
    private LinearLayout llyNavMyself;
    private ImageButton ibtnHome;
    private ImageButton ibtnAll;
    private ImageButton ibtnMyself;
    private FragmentManager fragmentManager;

    /**
     * Page now shown; it stays null until the first switchFragment, which is how that call knows
     * it must add rather than hide and show.
     */
    private Fragment currentFragment;
    private Fragment[] fragments;
    /**
     * Index into fragments (0 home, 1 tag, 2 myself) of the visible page; saved and restored so
     * recreation reopens the same tab.
     */
    private int currentIndex = 0;
    /**
     * Time of the last back press that only showed the exit prompt; 0 until the first press.
     */
    private long lastBackPressTime;

    @Override
    protected void initViews(Bundle bundle) {
        // The order matters: bindViews sets fragmentManager, which initFragments needs, and
        // restoreFragmentState needs both the views and the fragments array.
        setContentView(R.layout.act_home);
        PgyUpdateManager.register(this);
        bindViews();
        initFragments();
        bindClickListeners();
        restoreFragmentState(bundle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back under the same key by restoreFragmentState.
        outState.putInt("currentFragmentIndex", currentIndex);
        super.onSaveInstanceState(outState);
    }

    /**
     * 处理fragment状态
     */
    private void restoreFragmentState(Bundle savedInstanceState) {
        // After recreation the fragment manager has already restored the earlier pages, so they
        // are hidden and only the saved page is shown, instead of being added again.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("currentFragmentIndex");
            for (Fragment fragment : fragmentManager.getFragments()) {
                fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss();
            }
            fragmentManager.beginTransaction().show(fragments[currentIndex]).commitAllowingStateLoss();
            // Set here so that a later tap does not take the first-add branch of switchFragment.
            currentFragment = fragments[currentIndex];
            switch (currentIndex) {
                case 0:
                    selectTab(R.id.lly_nav_home);
                    break;
                case 1:
                    selectTab(R.id.lly_nav_all);
                    break;
                case 2:
                    selectTab(R.id.lly_nav_myself);
                    break;
            }
        } else {
            // On a fresh start a tap on the home tab is simulated, so the first page goes through
            // the same path as a user tap.
            llyNavHome.performClick();
        }
    }

    @Override
    protected void initPresenter() {

    }

    /**
     * 初始化布局对象
     */
    private void bindViews() {
        tvHome = (TextView) findViewById(R.id.tv_home);
        tvAll = (TextView) findViewById(R.id.tv_all);
        tvMyself = (TextView) findViewById(R.id.tv_myself);

        ibtnHome = (ImageButton) findViewById(R.id.ibtn_home);
        ibtnAll = (ImageButton) findViewById(R.id.ibtn_all);
        ibtnMyself = (ImageButton) findViewById(R.id.ibtn_myself);

        llyNavHome = (LinearLayout) findViewById(R.id.lly_nav_home);
        llyNavAll = (LinearLayout) findViewById(R.id.lly_nav_all);
        llyNavMyself = (LinearLayout) findViewById(R.id.lly_nav_myself);

        fragmentManager = getSupportFragmentManager();
    }

    /**
     * 初始化页面
     */
    private void initFragments() {
        fragments = new Fragment[3];
        // Each page is looked up by its class name, the same tag that switchFragment adds it
        // under, so pages restored by the manager are reused rather than duplicated.
        fragments[0] = fragmentManager.findFragmentByTag(HomeFragment.class.getName());
        fragments[1] = fragmentManager.findFragmentByTag(TagFragment.class.getName());
        fragments[2] = fragmentManager.findFragmentByTag(MyselfFragment.class.getName());

        if (fragments[0] == null) {
            fragments[0] = new HomeFragment();
        }
        if (fragments[1] == null) {
            fragments[1] = new TagFragment();
        }
        if (fragments[2] == null) {
            fragments[2] = new MyselfFragment();
        }
    }

    /**
     * 绑定监听
     */
    private void bindClickListeners() {
        // The activity is the listener; the taps reach initWidgetClick below.
        llyNavHome.setOnClickListener(this);
        llyNavAll.setOnClickListener(this);
        llyNavMyself.setOnClickListener(this);
    }


    @Override
    protected void initWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.lly_nav_home:
                // The page is switched before currentIndex moves, so fragments[currentIndex] is
                // still the page being left.
                switchFragment(fragments[currentIndex], fragments[0]);
                selectTab(R.id.lly_nav_home);
                currentIndex = 0;
                break;
            case R.id.lly_nav_all:
                switchFragment(fragments[currentIndex], fragments[1]);
                selectTab(R.id.lly_nav_all);
                currentIndex = 1;
                break;
            case R.id.lly_nav_myself:
                switchFragment(fragments[currentIndex], fragments[2]);
                selectTab(R.id.lly_nav_myself);
                currentIndex = 2;
                break;
        }
    }


    /**
     * from is hidden and to is added under its class name the first time it is shown, then only
     * shown on later switches.
     */
    private void switchFragment(Fragment from, Fragment to) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The first page ever shown is just added; there is nothing to hide yet.
        if (currentFragment == null) {
            currentFragment = to;
            transaction.add(R.id.fl_container, to, to.getClass().getName()).commitAllowingStateLoss();
            return;
        }
        // A tap on the tab already shown makes no change.
        if (currentFragment != to) {
            currentFragment = to;
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.fl_container, to, to.getClass().getName()).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }
    }

    private void resetTabStyles() {
        ibtnHome.setImageResource(R.drawable.ic_tab_home_nor);
        ibtnAll.setImageResource(R.drawable.ic_tab_all_nor);
        ibtnMyself.setImageResource(R.drawable.ic_tab_me_nor);

        tvHome.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.cl_cb));
        tvAll.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.cl_cb));
        tvMyself.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.cl_cb));
    }

    /**
     * 设置选中TAB的图标和文字颜色
     *
     * @param viewId 选中TAB的id
     */
    private void selectTab(int viewId) {
        // Every tab is put back to its normal icon and grey colour first, so only the chosen tab
        // ends up highlighted.
        resetTabStyles();
        switch (viewId) {
            case R.id.lly_nav_home:
                tvHome.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.cl_80c469));
                ibtnHome.setImageResource(R.drawable.ic_tab_home_selected);
                break;
            case R.id.lly_nav_all:
                tvAll.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.cl_80c469));
                ibtnAll.setImageResource(R.drawable.ic_tab_all_selected);
                break;
            case R.id.lly_nav_myself:
                tvMyself.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.cl_80c469));
                ibtnMyself.setImageResource(R.drawable.ic_tab_me_selected);
                break;
        }
    }

    @Override
    public void run() {
        // Simulates a tap on the home tab, so this goes through the normal switch and restyle
        // path.
        llyNavHome.performClick();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The "exit" extra is the one onKeyDown sends on a second back press.
                if (bundle.getBoolean("exit", false)) {
                    finish();
                    b.c(HomeActivity.this);
                } else if ("checkOrder".equals(bundle.getString("checkOrder"))) {
                    // "Browse order" from PaymentResultActivity: the me tab, on its tickets tab.
                    llyNavMyself.performClick();
                    // Runs the queued transaction now, so MyselfFragment has been added and
                    // getView() has a view in which to find rg_tab.
                    fragmentManager.executePendingTransactions();
                    ((RadioGroup) fragments[2].getView().findViewById(R.id.rg_tab)).check(R.id.rb_ticket);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at 10000 ms with the stored time 0 gives a gap of 10000 > 2000, so
            // it shows the prompt and stores 10000; a press at 11500 gives 1500, so it starts the
            // exit path. A gap of exactly 2000 also exits.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                showShortToast(R.string.str_exit_prompt);
                return true;
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("exit", true);
                // Sends the exit flag back to this activity class; onNewIntent reads it.
                startActivityByClass(HomeActivity.class, bundle);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // && binds tighter than ||, so only the pairs (1,1) and (10,10) are forwarded. Request
        // code 1 is the login screen that HomeFragment starts through this activity.
        if (requestCode == 1 && resultCode == 1 || requestCode == 10 && resultCode == 10) {
            // The local list shadows the fragments array field.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment instanceof MyselfFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews.
        PgyUpdateManager.unregister();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so that the slide animations are used for this exit.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
