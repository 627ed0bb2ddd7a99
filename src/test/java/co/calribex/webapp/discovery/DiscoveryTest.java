/*
 * Covers the weekly topic list, a theme's contents, the choice list and the nearby-stations map,
 * all opened from home shortcuts or by intent. Each run starts the local test server, or stops it,
 * or makes its replies unreadable, then checks the titles on screen, the footer and
 * pull-to-refresh state, error views and toasts. The helpers read only rows currently attached to
 * a RecyclerView, so the tall h1600dp screen is what lets every row of these short lists be laid
 * out at once. Scroll, refresh and tap helpers each settle the app for a fixed time, so assertions
 * run after the loads they set off.
 */
package co.calribex.webapp.discovery;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import co.calribex.webapp.AppRunner;
import co.calribex.webapp.R;
import co.calribex.webapp.category.CategoryTest;
import co.calribex.webapp.entity.Choice;
import co.calribex.webapp.entity.Station;
import co.calribex.webapp.module.activity.view.ActyActivity;
import co.calribex.webapp.module.choice.view.ChoicActivity;
import co.calribex.webapp.module.course.view.CourseDetailActivity;
import co.calribex.webapp.module.home.view.HomeActivity;
import co.calribex.webapp.module.map.view.SurroundingMapActivity;
import co.calribex.webapp.module.topic.view.TopicActivitty;
import co.calribex.webapp.module.weektopic.view.WeekTopicActivity;
import co.calribex.webapp.module.workshop.view.WorkShopActivity;
import co.calribex.webapp.prefs.SystemPrefs;
import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 26-29: weekly topics, theme contents, choice list, nearby stations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DiscoveryTest {

    /** Opens shortcut {@code pos} (0 map, 1 weekly topics, 2 choice) of the home screen. */
    private static Activity fromHome(int pos) {
        // setup takes the home screen through create, start and resume, and the settle lets its
        // shortcut list load.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppRunner.settle(2000);
        AdapterView<?> week = home.findViewById(R.id.hlv_week_recommend);
        // A fresh row view comes from the adapter, not from the attached children, so the click
        // works even if the shortcut is not laid out. Position and id are both pos.
        week.performItemClick(week.getAdapter().getView(pos, null, week), pos, pos);
        Activity act = AppRunner.next();
        AppRunner.settle(1500);
        return act;
    }

    private static Activity topic() {
        // A theme is opened by its name and iTID. The name is shown as the screen title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivitty.class);
        intent.putExtra("topicName", "艺术季");
        intent.putExtra("iTID", "1");
        Activity act = AppRunner.start(intent);
        AppRunner.settle(1500);
        return act;
    }

    /** Titles of the list's rows (tv_title of each row). */
    private static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Rows without tv_title fall back to tv_name. Rows with neither, or with the text
            // hidden, are skipped, so headers and footers do not count.
            TextView t = rv.getChildAt(i).findViewById(R.id.tv_title);
            if (t == null) t = rv.getChildAt(i).findViewById(R.id.tv_name);
            if (t != null && t.isShown()) out.add(t.getText().toString());
        }
        return out;
    }

    private static Activity clickRow(RecyclerView rv, String title) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Only rows with an rl_item that shows the title are clickable targets. No attached
            // match ends in an AssertionError naming the title.
            View row = rv.getChildAt(i).findViewById(R.id.rl_item);
            if (row != null && AppRunner.texts(row).contains(title)) {
                row.performClick();
                return AppRunner.next();
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void refresh(Activity act, int ptrId) {
        PtrFrameLayout ptr = act.findViewById(ptrId);
        CategoryTest.refresh(ptr);
        // The pull must have ended by the time CategoryTest.refresh returns, whether the load
        // worked or failed.
        assertFalse(ptr.isRefreshing());
    }

    private static void scrollEnd(RecyclerView rv) {
        // 5000 px is more than these lists hold, so the scroll reaches the end and can trigger the
        // next page. The settle covers both the animation and the load.
        rv.smoothScrollBy(0, 5000);
        AppRunner.settle(1500);
    }

    private static String toast() {
        // The null check lets a test with no toast at all compare against null.
        return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void weekTopicsListRefreshAndOpen() throws Exception {
        AppRunner.server();
        Activity act = fromHome(1);
        assertTrue(act instanceof WeekTopicActivity);
        RecyclerView rv = act.findViewById(R.id.rv_week);
        // containsAll is used because the weekly list may hold more rows than these two.
        assertTrue(titles(rv).containsAll(List.of("儿童水彩画启蒙", "周末亲子音乐会")));
        refresh(act, R.id.ptr_week);
        assertTrue(titles(rv).containsAll(List.of("儿童水彩画启蒙", "周末亲子音乐会")));
        // A course row opens the course screen with its iCID, and an event row opens the event
        // screen with its iEID.
        Activity course = clickRow(rv, "儿童水彩画启蒙");
        assertTrue(course instanceof CourseDetailActivity);
        assertEquals("1", course.getIntent().getStringExtra("iCID"));
        Activity event = clickRow(rv, "周末亲子音乐会");
        assertTrue(event instanceof ActyActivity);
        assertEquals("3", event.getIntent().getStringExtra("iEID"));
    }

    @Test
    public void themeContentsRefreshLoadMoreAndOpen() throws Exception {
        AppRunner.server();
        Activity act = topic();
        assertEquals("艺术季", ((TextView) act.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView rv = act.findViewById(R.id.rv_topic);
        List<String> three = List.of("儿童水彩画启蒙", "少儿钢琴入门", "周末亲子音乐会");
        // The theme has exactly three items, in this order.
        assertEquals(three, titles(rv));
        refresh(act, R.id.ptr_topic);
        assertEquals(three, titles(rv));
        // Page 2 of three items is empty: the footer says all is loaded and paging stops.
        scrollEnd(rv);
        assertEquals(act.getString(R.string.str_loadover), ((TextView) act.findViewById(R.id.footer_text_view)).getText().toString());
        assertEquals(View.GONE, act.findViewById(R.id.pb_more_loading).getVisibility());
        // From here any request fails with a toast, so the null toast below shows that no page was
        // asked for after paging ended.
        AppRunner.server().stop();
        scrollEnd(rv);
        assertNull(toast());
        assertEquals(three, titles(rv));
        Activity event = clickRow(rv, "周末亲子音乐会");
        assertTrue(event instanceof ActyActivity);
        assertEquals("3", event.getIntent().getStringExtra("iEID"));
    }

    @Test
    public void choiceListRefreshLoadMoreAndOpen() throws Exception {
        AppRunner.server();
        Activity act = fromHome(2);
        assertTrue(act instanceof ChoicActivity);
        RecyclerView rv = act.findViewById(R.id.rv_choic);
        List<String> four = List.of("儿童水彩画启蒙", "游泳启蒙班", "Scratch 少儿编程", "少儿钢琴入门");
        assertEquals(four, titles(rv));
        refresh(act, R.id.ptr_choic);
        assertEquals(four, titles(rv));
        // Page 2 comes back empty and ends paging: with the server gone, a further scroll asks for
        // nothing (a request would end in the load-error toast).
        scrollEnd(rv);
        AppRunner.server().stop();
        scrollEnd(rv);
        assertNull(toast());
        assertEquals(four, titles(rv));
        // This course is the second row, so clicking it also checks that rows are not matched by
        // position.
        Activity course = clickRow(rv, "游泳启蒙班");
        assertTrue(course instanceof CourseDetailActivity);
        assertEquals("3", course.getIntent().getStringExtra("iCID"));
    }

    @Test
    public void nearbyStationsLocationMarkersAndWindow() throws Exception {
        AppRunner.server();
        Activity act = fromHome(0);
        assertTrue(act instanceof SurroundingMapActivity);
        MapView mapView = act.findViewById(R.id.view_map);
        BaiduMap map = mapView.getMap();
        // The location shown on the map must match these coordinates within 1e-6 degrees.
        MyLocationData me = map.getMyLocationData();
        assertEquals(22.543099, me.latitude, 1e-6);
        assertEquals(114.057868, me.longitude, 1e-6);
        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        // Each marker carries its Station in the extra-info bundle under "station". The first
        // marker is the workshop of member 2.
        assertEquals("彩虹艺术工坊", ((Station) markers.get(0).getExtraInfo().getSerializable("station")).sShopName);
        // The info window is found by its tag in the map view and opens the shop whose marker it
        // belongs to.
        mapView.findViewWithTag(map.getInfoWindow()).performClick();
        Activity shop = AppRunner.next();
        assertTrue(shop instanceof WorkShopActivity);
        assertEquals("2", shop.getIntent().getStringExtra("iMemberId"));
        // Tapping the second marker moves the info window to member 3's station.
        mapView.findViewWithTag(markers.get(1)).performClick();
        mapView.findViewWithTag(map.getInfoWindow()).performClick();
        assertEquals("3", AppRunner.next().getIntent().getStringExtra("iMemberId"));
    }

    @Test
    public void loadErrorsRetryAndPagingAfterFailure() throws Exception {
        // Stopped before either screen opens, so both first loads fail.
        AppRunner.server().stop();
        Activity[] both = failedThenRetried();
        Activity week = both[0], theme = both[1];
        // After the retry, the theme shows its full three rows.
        assertEquals(3, titles((RecyclerView) theme.findViewById(R.id.rv_topic)).size());
        assertTrue(titles((RecyclerView) week.findViewById(R.id.rv_week)).contains("周末亲子音乐会"));
        // A failed next page hides the footer, toasts, and lets the next scroll try again.
        AppRunner.server().stop();
        RecyclerView rv = theme.findViewById(R.id.rv_topic);
        scrollEnd(rv);
        assertEquals("加载失败", toast());
        // A failed page hides the footer's container, not only its text.
        assertEquals(View.GONE, ((View) theme.findViewById(R.id.footer_text_view).getParent()).getVisibility());
        AppRunner.server();
        scrollEnd(rv);
        // With the server back, the next scroll tries again, gets the empty page and shows the
        // loaded-all text.
        assertEquals(theme.getString(R.string.str_loadover), ((TextView) theme.findViewById(R.id.footer_text_view)).getText().toString());
        // A failed refresh keeps the list and toasts.
        AppRunner.server().stop();
        // A failed refresh leaves the rows in place, and the toast is the refresh-failure text,
        // not the load-failure one.
        refresh(week, R.id.ptr_week);
        assertEquals("刷新失败", toast());
        assertTrue(titles((RecyclerView) week.findViewById(R.id.rv_week)).contains("周末亲子音乐会"));
    }

    /**
     * Weekly topics and theme contents on a failing server: a failed first load closes the loading
     * dialog and shows the error view; a tap, with the server back, loads each. Returns both.
     */
    private static Activity[] failedThenRetried() throws Exception {
        Activity week = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), WeekTopicActivity.class));
        Activity theme = topic();
        // The error view is found by its network-error text. Both must be showing before the
        // retry.
        View weekError = errorView(week), themeError = errorView(theme);
        assertTrue(weekError.isShown() && themeError.isShown());
        // The loading dialog must be closed, not left open over the error view.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppRunner.server();
        // Both retries start together and share one settle.
        weekError.performClick();
        themeError.performClick();
        AppRunner.settle(1500);
        assertFalse(weekError.isShown() || themeError.isShown());
        return new Activity[]{week, theme};
    }

    @Test
    public void unreadableRepliesShowErrorsAndEndLoading() throws Exception {
        AppRunner.server();
        AppRunner.unreadableReplies();
        Activity[] both = failedThenRetried();
        // An unreadable next page or refresh ends the footer or the pull and toasts.
        AppRunner.unreadableReplies();
        // Scrolls the theme list, which is the second of the two screens returned.
        scrollEnd((RecyclerView) both[1].findViewById(R.id.rv_topic));
        assertEquals("加载失败", toast());
        assertEquals(View.GONE, ((View) both[1].findViewById(R.id.footer_text_view).getParent()).getVisibility());
        refresh(both[1], R.id.ptr_topic);
        assertEquals("刷新失败", toast());
        // The topic refresh already left the same toast text. Resetting means the next check sees
        // only what the weekly refresh shows.
        ShadowToast.reset();
        refresh(both[0], R.id.ptr_week);
        assertEquals("刷新失败", toast());
    }

    static View errorView(Activity act) {
        ArrayList<View> found = new ArrayList<>();
        // Collects every view showing the network-error string and returns the parent of the first
        // match, the container a tap goes to. It returns null when none is found.
        act.getWindow().getDecorView().findViewsWithText(found, act.getString(R.string.core_network_error), View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (View) found.get(0).getParent();
    }

    @Test
    public void unreadableRepliesShowTheChoiceErrorAndTheMapToast() throws Exception {
        AppRunner.server();
        AppRunner.unreadableReplies();
        ChoicActivity choice = (ChoicActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), ChoicActivity.class));
        AppRunner.settle(1500);
        assertTrue(errorView(choice).isShown());
        // The map screen is started with a stored location under the plat and plng keys.
        SystemPrefs.getInstance().putString("plat", "22.543099");
        SystemPrefs.getInstance().putString("plng", "114.057868");
        AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), SurroundingMapActivity.class));
        AppRunner.settle(1500);
        assertEquals("加载失败", toast());
        // A choice with no pictures is listed without its image.
        Choice bare = new Choice();
        bare.sName = "无图课程";
        // An empty picture list, not null, is the case checked: the row still lists its name.
        bare.sPics = new ArrayList<>();
        choice.showChoices(new ArrayList<>(List.of(bare)));
        AppRunner.settle(200);
        assertEquals(List.of("无图课程"), titles((RecyclerView) choice.findViewById(R.id.rv_choic)));
    }
}
