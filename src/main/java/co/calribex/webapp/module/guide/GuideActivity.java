/*
 * Runs the first-launch guide: three fragment pages in a ViewPager, with a row of dot indicators.
 * Opening it stores the "entered" flag in SystemPrefs. A page listener keeps the indicators in
 * step with the pager: the current page's dot is disabled and the others are enabled. bindViews
 * must run before initFragments, and the fragment list must exist before initIndicators sizes the
 * indicator array from it.
 */
package co.calribex.webapp.module.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.calribex.webapp.R;
import co.calribex.webapp.adapter.FragmentListPagerAdapter;
import co.calribex.webapp.base.BaseActivity;
import co.calribex.webapp.prefs.SystemPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导界面
 */
public class GuideActivity extends BaseActivity {

    private List<Fragment> fragments;
    private ViewPager viewPager;
    /**
     * Index of the page whose indicator is currently disabled.
     */
    private int currentIndex;
    private ImageView[] indicators;
    private LinearLayout pointContainer;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_welcome);
        bindViews();
        initFragments();
        setPageListener();
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initWidgetClick(View v) {
    }

    private void bindViews() {
        pointContainer = (LinearLayout) findViewById(R.id.lly_point);
        viewPager = (ViewPager) findViewById(R.id.vp_welcome);
        // Keeps one page on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(1);
    }

    private void initFragments() {
        // Stored as soon as the guide is built, not when the user finishes it.
        SystemPrefs.getInstance().putString("entered", "entered");
        fragments = new ArrayList<>();
        GuideFirstFragment guideFirstFrag = new GuideFirstFragment();
        GuideSecondFragment guideSecondFrag = new GuideSecondFragment();
        GuideThirdFragment guideThirdFrag = new GuideThirdFragment();
        fragments.add(guideFirstFrag);
        fragments.add(guideSecondFrag);
        fragments.add(guideThirdFrag);
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        initIndicators();
    }

    private void setPageListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initIndicators() {
        indicators = new ImageView[fragments.size()];
        for (int i = 0; i < fragments.size(); i++) {
            // Takes the first children of pointContainer in order, one per fragment. The layout
            // needs at least that many ImageView children, or the cast or a later setEnabled call
            // fails.
            indicators[i] = (ImageView) pointContainer.getChildAt(i);
        }
        currentIndex = 0;
        indicators[currentIndex].setEnabled(false);
    }

    private void selectIndicator(int index) {
        // Out-of-range positions are ignored. Otherwise the new dot is disabled and the previous
        // one is re-enabled. For example, moving from page 0 to page 1 disables dot 1 and enables
        // dot 0.
        if (index < 0 || index > fragments.size() - 1) {
            return;
        }
        indicators[index].setEnabled(false);
        indicators[currentIndex].setEnabled(true);
        currentIndex = index;
    }

}
