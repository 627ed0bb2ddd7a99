/*
 * Full-screen pager over a list of images. readIntent takes the start index and the image list
 * from the launching intent and finds the views. setupViewPager fills the pager with
 * AvatarPagerAdapter and shows the "n of total" indicator, and setPageListener keeps that
 * indicator current as pages change. readIntent must follow setContentView so findViewById can
 * find the views.
 */
package co.calribex.webapp.module.avatar.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import co.calribex.webapp.R;
import co.calribex.webapp.adapter.AvatarPagerAdapter;
import co.calribex.webapp.common.views.PhotoViewPager;

import com.d.a.b;

import java.util.List;

/**
 * 查看大图activity
 */

public class PhotoImageActivity extends FragmentActivity {

    private PhotoViewPager viewPager;
    private List<String> imageUrls;
    private int currentItem;
    private TextView indicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photoview);
        readIntent();
        setupViewPager();
        setPageListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        b.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        b.a(this);
    }

    private void readIntent(){
        currentItem = getIntent().getIntExtra("currentItem", 0);
        // The intent must carry "imageUrls", since setupViewPager reads its size right away.
        imageUrls = getIntent().getStringArrayListExtra("imageUrls");
        indicatorView = (TextView) findViewById(R.id.tv_indicator);
        viewPager = (PhotoViewPager) findViewById(R.id.photoview_pager);
    }

    private void setupViewPager(){
        viewPager.setAdapter(new AvatarPagerAdapter(getSupportFragmentManager(), imageUrls));
        // The page listener is only added afterwards, so the indicator for the start page is set
        // here; with currentItem 2 and five images it is formatted from 3 and 5.
        String indicator = getString(R.string.viewpager_indicator, currentItem+1, imageUrls.size());
        indicatorView.setText(indicator);
        viewPager.setCurrentItem(currentItem, true);
    }

    private void setPageListener(){
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, hence the +1.
                indicatorView.setText(getString(R.string.viewpager_indicator, position+1, imageUrls.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
