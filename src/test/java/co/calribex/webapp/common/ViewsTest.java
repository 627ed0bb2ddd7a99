/*
 * Tests the app's custom views, each placed in a real activity window through host or
 * setContentView and driven by clicks, synthetic touch events and timed settling. Each test builds
 * its view and attaches listeners that count calls into local arrays or lists. It then performs
 * gestures and checks the resulting state and counts. Only the banner test subscribes to EventBus,
 * and it unsubscribes in finally.
 */
package co.calribex.webapp.common;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import co.calribex.webapp.AppRunner;
import co.calribex.webapp.R;
import co.calribex.webapp.adapter.HomeBannerFactory;
import co.calribex.webapp.common.views.LoadMoreListView;
import co.calribex.webapp.common.views.NumberPickerView;
import co.calribex.webapp.common.views.PickerDialog;
import co.calribex.webapp.common.views.RefreshBeeHeader;
import co.calribex.webapp.common.views.SwitchButton;
import co.calribex.webapp.common.views.pulltozoom.PullToZoomScrollViewEx;
import co.calribex.webapp.common.views.recyclerview.HeaderRecyclerAdapter;
import co.calribex.webapp.common.views.recyclerview.OnLoadMoreListener;
import co.calribex.webapp.common.views.recyclerview.RecyclerViewUtils;
import co.calribex.webapp.common.views.viewpagerbanner.ConvenientBanner;
import co.calribex.webapp.common.views.viewpagerbanner.holder.HolderCreator;
import co.calribex.webapp.entity.HomeBanner;
import co.calribex.webapp.entity.eventbus.MessageEvent;
import co.calribex.webapp.prefs.SystemPrefs;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The app's own views, each inside a real window, driven by clicks, touches and the looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * Each event is stored as a "type:data" string, so the banner test can compare the whole list
     * against one expected list.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event.eventType + ":" + event.eventData);
    }

    private static FragmentActivity host(View content) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // With null content, the framework's empty content stays in place, for tests that set
        // their own view afterwards.
        if (content != null) {
            // A fixed 480x800 size makes the scroll and layout numbers the same on every run.
            activity.setContentView(content, new ViewGroup.LayoutParams(480, 800));
        }
        AppRunner.settle(100);
        return activity;
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds a one-pointer event at x 100 and the given y, with both down time and event time
        // set to now; recycle returns the event to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void bannerTurnsPagesAndPostsTaps() {
        FragmentActivity activity = host(null);
        ConvenientBanner banner = new ConvenientBanner(activity);
        activity.setContentView(banner, new ViewGroup.LayoutParams(480, 300));
        List<HomeBanner> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            HomeBanner item = new HomeBanner();
            item.sName = "banner" + i;
            item.sPics = new ArrayList<>();
            items.add(item);
        }
        final FragmentActivity ctx = activity;
        banner.setPages(new HolderCreator<HomeBannerFactory>() {
            @Override
            public HomeBannerFactory createHolder() {
                return new HomeBannerFactory(ctx);
            }
        }, items).setPageIndicator(new int[]{R.drawable.dot_normal, R.drawable.dot_select});
        // With a 3000 ms period, settling 3200 ms gives one turn, to page 1. Settling 6000 ms more
        // gives two more turns, 1 to 2 to 0, wrapping after the third page.
        banner.startTurning(3000);
        AppRunner.settle(3200);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) banner.getChildAt(0);
        assertEquals(1, pager.getCurrentItem());
        AppRunner.settle(6000);
        assertEquals(0, pager.getCurrentItem());

        EventBus.getDefault().register(this);
        try {
            // Turning stops first, so the page cannot move between setcurrentitem and the click.
            banner.stopTurning();
            banner.setcurrentitem(2);
            AppRunner.settle(200);
            View page = null;
            // The pager may hold several page views; the one whose title reads banner2 is the
            // current page.
            for (int i = 0; i < pager.getChildCount(); i++) {
                TextView title = (TextView) pager.getChildAt(i).findViewById(R.id.tv_title);
                if ("banner2".contentEquals(title.getText())) page = pager.getChildAt(i);
            }
            assertNotNull(page);
            page.findViewById(R.id.iv_content).performClick();
            // A tap on the image posts exactly one MessageEvent, of type clickBanner and with the
            // page index 2.
            assertEquals(Arrays.asList((Object) "clickBanner:2"), events);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void headerFooterPositionsAndLoadMoreAtEnd() {
        FragmentActivity activity = host(null);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < 30; i++) rows.add("row" + i);
        RecyclerView.Adapter<RecyclerView.ViewHolder> inner = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(rows.get(position));
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        };
        list.setAdapter(new HeaderRecyclerAdapter(inner));
        TextView header = new TextView(activity);
        TextView footer = new TextView(activity);
        RecyclerViewUtils.addHeaderView(list, header);
        RecyclerViewUtils.setFooterView(list, footer);
        // A second setFooterView leaves the first footer in place: the count stays at one, and the
        // first TextView is the one found at the last position.
        RecyclerViewUtils.setFooterView(list, new TextView(activity));
        final int[] loads = {0};
        list.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(View view) {
                loads[0]++;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        AppRunner.settle(200);

        HeaderRecyclerAdapter adapter = (HeaderRecyclerAdapter) list.getAdapter();
        // 30 rows plus one header and one footer give 32.
        assertEquals(32, adapter.getItemCount());
        assertEquals(1, adapter.getFooterViewsCount());
        // The header takes position 0, so inner row i sits at adapter position i + 1.
        assertSame(header, list.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("row0", ((TextView) list.findViewHolderForAdapterPosition(1).itemView).getText().toString());
        // An insert in the inner list shows up behind the header.
        rows.add(0, "new");
        inner.notifyItemInserted(0);
        AppRunner.settle(500);
        assertEquals("new", ((TextView) list.findViewHolderForAdapterPosition(1).itemView).getText().toString());

        // A 150 px scroll stays far from the end, so no load is asked for.
        list.smoothScrollBy(0, 150);
        AppRunner.settle(1000);
        assertEquals(0, loads[0]);
        // Reaching the last position, which holds the footer, asks for exactly one load.
        list.smoothScrollToPosition(adapter.getItemCount() - 1);
        AppRunner.settle(3000);
        assertSame(footer, list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView);
        assertEquals(1, loads[0]);
    }

    @Test
    public void beeHeaderFollowsPullAndRefresh() {
        FragmentActivity activity = host(null);
        View topic = activity.getLayoutInflater().inflate(R.layout.act_topic, null);
        PtrFrameLayout frame = (PtrFrameLayout) topic.findViewById(R.id.ptr_topic);
        RefreshBeeHeader header = new RefreshBeeHeader(activity);
        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);
        final int[] refreshes = {0};
        frame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout f) {
                refreshes[0]++;
            }
        });
        activity.setContentView(topic, new ViewGroup.LayoutParams(480, 800));
        AppRunner.settle(200);
        TextView hint = (TextView) header.findViewById(R.id.tv_refresh_bee_hint);

        // The finger moves from y 50 to 650 in 30 px steps, a 600 px pull that passes the release
        // point, so the hint already reads release-to-refresh before the finger lifts.
        touch(frame, MotionEvent.ACTION_DOWN, 50);
        for (int y = 60; y <= 650; y += 30) touch(frame, MotionEvent.ACTION_MOVE, y);
        assertEquals(activity.getString(R.string.cube_ptr_release_to_refresh), hint.getText().toString());
        // Lifting the finger calls onRefreshBegin once and leaves the frame refreshing, because
        // nothing here calls refreshComplete.
        touch(frame, MotionEvent.ACTION_UP, 650);
        AppRunner.settle(1000);
        assertEquals(1, refreshes[0]);
        assertEquals(activity.getString(R.string.cube_ptr_refreshing), hint.getText().toString());
        assertTrue(frame.isRefreshing());
    }

    @Test
    public void switchToggleAndZoomHeader() {
        FragmentActivity activity = host(null);
        View settings = activity.getLayoutInflater().inflate(R.layout.act_setting, null);
        activity.setContentView(settings);
        AppRunner.settle(100);
        SwitchButton button = (SwitchButton) settings.findViewById(R.id.sbtn_notification);
        final List<Boolean> reported = new ArrayList<>();
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                reported.add(isChecked);
            }
        });
        // The test works from whatever state the switch starts in, not from a fixed value.
        boolean before = button.isChecked();
        button.performClick();
        AppRunner.settle(400);
        button.performClick();
        // Each click reports once: first the flip, then the flip back.
        assertEquals(Arrays.asList(!before, before), reported);
        assertEquals(before, button.isChecked());
        // The switch is measured wider than it is tall.
        assertTrue(button.getMeasuredWidth() > button.getMeasuredHeight());

        View course = activity.getLayoutInflater().inflate(R.layout.layout_course_content, null);
        activity.setContentView(course, new ViewGroup.LayoutParams(480, 800));
        PullToZoomScrollViewEx zoom = (PullToZoomScrollViewEx) course.findViewById(R.id.sv_course);
        assertNotNull(zoom.getZoomView());
        assertNotNull(zoom.getContentView());
        zoom.setHeaderLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        AppRunner.settle(100);
        View headerBox = (View) zoom.getZoomView().getParent();
        assertEquals(300, headerBox.getHeight());
        // The header box is set to 300 px. A 200 px downward drag grows it to 400, one pixel for
        // each pixel dragged, and on release it returns to 300 within 500 ms.
        touch(zoom, MotionEvent.ACTION_DOWN, 100);
        touch(zoom, MotionEvent.ACTION_MOVE, 300);
        AppRunner.settle(50);
        assertEquals(400, headerBox.getLayoutParams().height);
        touch(zoom, MotionEvent.ACTION_UP, 300);
        AppRunner.settle(500);
        assertEquals(300, headerBox.getLayoutParams().height);
    }

    @Test
    public void loadMoreListFooterFiresOnceUntilComplete() {
        FragmentActivity activity = host(null);
        LoadMoreListView list = new LoadMoreListView(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 20; i++) rows.add("row" + i);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        final int[] loads = {0};
        list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
        AppRunner.settle(200);
        // Stopping at the last row asks for exactly one load.
        list.smoothScrollToPosition(list.getCount() - 1);
        AppRunner.settle(3000);
        assertEquals(1, loads[0]);
        list.showLoadingMore();
        AppRunner.settle(100);
        // The footer is the list's last adapter row; getView returns the footer view itself, since
        // the same object is found GONE after loadMoreComplete.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // While loading, another stop at the end asks for nothing more.
        list.smoothScrollBy(-100, 200);
        AppRunner.settle(500);
        list.smoothScrollToPosition(list.getCount() - 1);
        AppRunner.settle(2000);
        assertEquals(1, loads[0]);
        // loadMoreComplete hides the footer again.
        list.loadMoreComplete();
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void cityPickerStoresPickedCity() {
        // The stored city picks the row the picker opens on, so it shows 广州.
        SystemPrefs.getInstance().putString("currentCity", "广州");
        FragmentActivity activity = host(null);
        // The dialog is shown through the platform FragmentManager, and
        // ShadowDialog.getLatestDialog finds the dialog it opens.
        PickerDialog.newInstance().setLayoutRes(R.layout.layout_picker).show(activity.getFragmentManager(), "picker");
        AppRunner.settle(300);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        NumberPickerView picker = (NumberPickerView) dialog.findViewById(R.id.picker_city);
        assertEquals("广州", picker.getContentByCurrValue());
        final List<Integer> changes = new ArrayList<>();
        picker.setOnValueChangedListener(new NumberPickerView.OnPickerValueChangedListener() {
            @Override
            public void onValueChange(NumberPickerView p, int oldVal, int newVal) {
                changes.add(newVal);
            }
        });
        assertTrue(picker.getHeight() > 0);
        // A tap below the middle moves one item down.
        touch(picker, MotionEvent.ACTION_DOWN, picker.getHeight() - 5);
        touch(picker, MotionEvent.ACTION_UP, picker.getHeight() - 5);
        AppRunner.settle(600);
        assertEquals(Arrays.asList(2), changes);
        assertEquals("北京", picker.getContentByCurrValue());
        // OK closes the dialog and writes the picked city to currentCity.
        dialog.findViewById(R.id.tv_picker_ok).performClick();
        AppRunner.settle(300);
        assertFalse(dialog.isShowing());
        assertEquals("北京", SystemPrefs.getInstance().getString("currentCity"));
    }
}
