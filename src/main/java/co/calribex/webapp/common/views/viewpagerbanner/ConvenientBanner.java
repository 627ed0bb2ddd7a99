/*
 * Shows one page per item of a data list in a ViewPager, with a row of dots, one per item, kept in
 * step with the selected page. setPages installs an adapter that builds each page through a
 * factory from the HolderCreator, and setPageIndicator supplies the dot drawables. Automatic
 * turning is a Runnable that reposts itself on this view's message queue. Two flags control it:
 * canTurn records that the caller asked for turning, and turning says whether it runs right now. A
 * touch or a window detach stops the Runnable, and a finger lift or a reattach starts it again.
 */
package co.calribex.webapp.common.views.viewpagerbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import co.calribex.webapp.common.views.viewpagerbanner.holder.BannerViewFactory;
import co.calribex.webapp.common.views.viewpagerbanner.holder.HolderCreator;

/**
 * Banner of pages in a ViewPager with a row of dots below. startTurning moves to the next page
 * every interval, from the last page back to the first, and pauses while the user touches it.
 */
public class ConvenientBanner extends FrameLayout {

    private ViewPager viewPager;
    private LinearLayout indicatorContainer;
    private HolderCreator holderCreator;
    /**
     * Kept by reference, not copied; the adapter reads its size and items on every call.
     */
    private List data;
    /**
     * Needs at least two entries, index 0 unselected and index 1 selected; with fewer, no dots are
     * shown.
     */
    private int[] indicatorIds;
    private BannerPagerAdapter pagerAdapter;

    private long turningInterval;
    /**
     * turning says whether the task may run now; canTurn stays true through a touch pause so that
     * the lift can resume it.
     */
    private boolean turning;
    private boolean canTurn;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // If any check fails, the cycle ends because the task is not reposted; a banner with
            // one page or none never turns.
            if (turning && viewPager != null && pagerAdapter != null && pagerAdapter.getCount() > 1) {
                // Wraps from the last page to the first: with 3 pages, current 2 gives (2+1)%3 =
                // 0, and that jump is made without animation so the pager doesn't scroll back
                // across every page.
                int next = (viewPager.getCurrentItem() + 1) % pagerAdapter.getCount();
                viewPager.setCurrentItem(next, next != 0);
                postDelayed(turnTask, turningInterval);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConvenientBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewPager = new ViewPager(context);
        // The pager fills the frame; the dot row is added after it, so FrameLayout draws the dots
        // on top of the pages.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorContainer = new LinearLayout(context);
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(indicatorContainer, lp);
        // Fires on swipes, automatic turns and setcurrentitem alike, so the dots follow every page
        // change.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    /**
     * Sets the page factory source and the data list; the list is kept, so in-place changes show
     * after notifyDataSetChanged.
     */
    public ConvenientBanner setPages(HolderCreator creator, List data) {
        this.holderCreator = creator;
        this.data = data;
        // A new adapter on each call discards the pages of any previous list; the dots are then
        // rebuilt for the new size.
        pagerAdapter = new BannerPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        buildIndicator();
        return this;
    }

    /**
     * Dot drawables: {unselected, selected}.
     */
    public ConvenientBanner setPageIndicator(int[] dotResIds) {
        this.indicatorIds = dotResIds;
        buildIndicator();
        return this;
    }

    public void notifyDataSetChanged() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        // The dots are rebuilt too, because their count follows data.size() and the list may have
        // grown or shrunk.
        buildIndicator();
    }

    public void setcurrentitem(int index) {
        viewPager.setCurrentItem(index, false);
        // Reads the current item back from the ViewPager instead of using index, so the dots mark
        // the page actually shown.
        updateIndicator(viewPager.getCurrentItem());
    }

    public ConvenientBanner startTurning(long intervalMs) {
        // Removing any pending task first keeps a single chain of posts; otherwise each call would
        // add another chain and pages would advance more than once per interval.
        pauseTurning();
        canTurn = true;
        turningInterval = intervalMs;
        turning = true;
        postDelayed(turnTask, intervalMs);
        return this;
    }

    public void stopTurning() {
        canTurn = false;
        pauseTurning();
    }

    private void pauseTurning() {
        // Leaves canTurn untouched, unlike stopTurning, so the finger lifting can undo a touch
        // pause.
        turning = false;
        removeCallbacks(turnTask);
    }

    public boolean isTurning() {
        return turning;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Turning resumes when the finger lifts, if it was on before.
            if (canTurn) startTurning(turningInterval);
        } else if (action == MotionEvent.ACTION_DOWN) {
            // Pauses only when turning was requested; a banner that was never started ignores
            // touches here.
            if (canTurn) pauseTurning();
        }
        // The event reaches the ViewPager in every case, so swiping still works while the timer is
        // paused.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the turn task: a banner that was turning turns again.
        if (turning) startTurning(turningInterval);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending task is dropped; turning stays true, and onAttachedToWindow uses that
        // to restart it.
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    private void buildIndicator() {
        indicatorContainer.removeAllViews();
        // Old dots are cleared first, so a list of fewer than two items, or missing drawables,
        // leaves no dots at all.
        if (indicatorIds == null || indicatorIds.length < 2 || data == null || data.size() < 2) return;
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = lp.rightMargin = dp(3);
            indicatorContainer.addView(dot, lp);
        }
        updateIndicator(viewPager.getCurrentItem());
    }

    private void updateIndicator(int position) {
        if (indicatorIds == null || indicatorIds.length < 2) return;
        // Each child is cast to ImageView, which holds because buildIndicator adds only
        // ImageViews; a position past the dot count leaves every dot unselected.
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            ((ImageView) indicatorContainer.getChildAt(i))
                    .setImageResource(i == position ? indicatorIds[1] : indicatorIds[0]);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Each page asks the creator for a factory, creates its view and binds that page's data at
     * once, because a factory only remembers the view it made last.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so calling setPages with null shows no pages.
            return data == null ? 0 : data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            // Raw types let any list item be passed on; the type the factory declares is not
            // checked here.
            BannerViewFactory factory = (BannerViewFactory) holderCreator.createHolder();
            View view = factory.createView(getContext());
            factory.bindView(getContext(), position, data.get(position));
            container.addView(view);
            // The view itself is the page key, which matches the identity test in
            // isViewFromObject.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after the data list changes.
            return POSITION_NONE;
        }
    }
}
