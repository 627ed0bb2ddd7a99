/*
 * Drives the categories tab and a category's course list against a stub server under Robolectric,
 * and checks what the screens show, which activities they start and which extras they pass. The
 * helpers build state in a fixed order: tagTab starts the home screen and switches tabs,
 * openCategory clicks a row and takes the started CategoryCotentActivity, and filter opens a panel
 * and then clicks one of its rows; each step settles after its click. Several tests stop the stub
 * server part way through, so any further request can only end in an error toast, and then assert
 * that no toast appeared. The network-error view and the tag list's row in the local cache table
 * are read through the helpers near the end.
 */
package co.calribex.webapp.category;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import co.calribex.webapp.AppRunner;
import co.calribex.webapp.R;
import co.calribex.webapp.common.utils.DatabaseHelper;
import co.calribex.webapp.entity.BigTag;
import co.calribex.webapp.entity.Category;
import co.calribex.webapp.module.category.view.CategoryCotentActivity;
import co.calribex.webapp.module.course.view.CourseDetailActivity;
import co.calribex.webapp.module.home.view.HomeActivity;
import co.calribex.webapp.module.search.view.SearchActivity;
import co.calribex.webapp.module.tag.view.TagFragment;
import in.srain.cube.views.ptr.PtrFrameLayout;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10-13: categories tab, search, a category's courses and its filters. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CategoryTest {

    /** The home screen switched to the categories tab, settled. */
    private static HomeActivity tagTab() {
        // Each step settles before the next, so the work posted by setup and by the tab click has
        // run before the caller reads any views.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppRunner.settle(1500);
        home.findViewById(R.id.lly_nav_all).performClick();
        AppRunner.settle(1500);
        return home;
    }

    /**
     * Reads the sTag of each BigTag in the tag list's adapter. With no adapter set, the loop
     * condition fails at once and the result is an empty list, which is what the offline test
     * expects before anything loads.
     */
    private static List<String> tagNames(Activity home) {
        ListView list = home.findViewById(R.id.lv_tag);
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((BigTag) list.getAdapter().getItem(i)).sTag);
        }
        return out;
    }

    private static void clickRow(ListView list, int pos) {
        // The row view is built fresh from the adapter and passed with the adapter's own item id,
        // so the click works whether or not the row is on screen; the settle lets the load or
        // activity start that the click causes run its course.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        AppRunner.settle(1500);
    }

    /** Opens the courses of the category in row {@code row} of the categories tab. */
    private static CategoryCotentActivity openCategory(int row) {
        HomeActivity home = tagTab();
        clickRow((ListView) home.findViewById(R.id.lv_tag), row);
        // The cast fails the test if the row click started anything other than the category
        // screen.
        CategoryCotentActivity act = (CategoryCotentActivity) AppRunner.next();
        AppRunner.settle(1500);
        return act;
    }

    private static List<String> rows(Activity act) {
        return AppRunner.texts(act.findViewById(R.id.lv_content));
    }

    /** Picks row {@code pos} of the filter panel that tab {@code tab} opens (list {@code listId}). */
    private static void filter(Activity act, int tab, int listId, int pos) {
        // The short settle lets the filter panel open before its list is clicked; clickRow then
        // settles long enough for the narrowed reload.
        act.findViewById(tab).performClick();
        AppRunner.settle(200);
        clickRow((ListView) act.findViewById(listId), pos);
    }

    /**
     * Pulls to refresh through the frame's own API. Its header slides on a scroller that re-posts
     * itself at once, which never ends while the paused looper's clock stands still, so the slides
     * are made instant.
     */
    public static void refresh(PtrFrameLayout ptr) {
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        ptr.autoRefresh(true, 0);
        AppRunner.settle(1500);
    }

    private static String toast() {
        // The text is read only once a toast exists, so null means that no toast has been shown.
        return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void categoryRowOpensItsCourses() throws Exception {
        AppRunner.server();
        HomeActivity home = tagTab();
        // Rows keep the server's order, so row 1 is 运动: its BigTag reaches the started screen
        // under the "category" extra with iID 2, and its name becomes the title.
        assertEquals(List.of("艺术", "运动", "科学"), tagNames(home));
        clickRow((ListView) home.findViewById(R.id.lv_tag), 1);
        Activity next = AppRunner.next();
        assertTrue(next instanceof CategoryCotentActivity);
        assertEquals("2", ((BigTag) next.getIntent().getSerializableExtra("category")).iID);
        assertEquals("运动", ((TextView) next.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void searchFocusesInputAndCancelReturns() throws Exception {
        AppRunner.server();
        HomeActivity home = tagTab();
        // The search entry sits in the tag fragment's own title bar, and the fragment is found by
        // using its class name as the tag.
        home.getSupportFragmentManager().findFragmentByTag(TagFragment.class.getName()).getView()
                .findViewById(R.id.tv_left_title).performClick();
        Activity search = AppRunner.next();
        assertTrue(search instanceof SearchActivity);
        assertTrue(search.findViewById(R.id.et_search).hasFocus());
        search.findViewById(R.id.tv_cancel).performClick();
        // Cancel finishes the search screen and starts nothing else, so isFinishing is the proof
        // that the user returns.
        assertTrue(search.isFinishing());
    }

    @Test
    public void categoryCoursesListRefreshAndOpen() throws Exception {
        StubServer server = AppRunner.server();
        // Row 0 is the category that holds both of these courses.
        CategoryCotentActivity act = openCategory(0);
        assertTrue(rows(act).containsAll(List.of("儿童水彩画启蒙", "少儿钢琴入门")));
        PtrFrameLayout ptr = act.findViewById(R.id.ptr_main);
        refresh(ptr);
        // A false isRefreshing shows that the refresh completed and the header closed, which the
        // zero durations set in refresh allow.
        assertFalse(ptr.isRefreshing());
        assertTrue(rows(act).containsAll(List.of("儿童水彩画启蒙", "少儿钢琴入门")));
        // Two rows are fewer than a page of 20: reaching the end asks for no next page (an
        // answer-less request would end in the load-error toast).
        server.stop();
        RecyclerView rv = act.findViewById(R.id.lv_content);
        rv.smoothScrollBy(0, 5000);
        AppRunner.settle(1500);
        assertNull(toast());
        // Adapter position 1 holds the second course; clicking its rl_item opens the detail screen
        // with that course's iCID, 2.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_item).performClick();
        Activity detail = AppRunner.next();
        assertTrue(detail instanceof CourseDetailActivity);
        assertEquals("2", detail.getIntent().getStringExtra("iCID"));
    }

    @Test
    public void categoryCoursesLoadMorePages() throws Exception {
        StubServer server = AppRunner.server();
        CategoryCotentActivity act = openCategory(2);  // 科学: 23 courses, asked for in pages of 20
        RecyclerView rv = act.findViewById(R.id.lv_content);
        // The first page gives 20 rows; the one extra item is the load footer.
        assertEquals(20 + 1, rv.getAdapter().getItemCount());  // rows and the load footer
        rv.scrollToPosition(20);
        AppRunner.settle(200);
        // Scrolling to position 20 binds the footer so its visibility can be read; it stays GONE
        // while no page is loading.
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(20).itemView.getVisibility());
        rv.scrollToPosition(0);
        // From the top, a long smooth scroll reaches the footer and asks for page 2, which brings
        // the 3 remaining courses: 20 + 3 rows plus the footer gives 24.
        rv.smoothScrollBy(0, 100000);
        AppRunner.settle(1500);
        assertEquals(23 + 1, rv.getAdapter().getItemCount());
        // The end again: page 3 is empty, so paging stops and no later scroll asks (an answer-less
        // request would end in the load-error toast).
        rv.smoothScrollBy(0, 100000);
        AppRunner.settle(1500);
        // names reads only attached rows, so finding 实验课27 shows that the last row is on screen
        // after the scroll.
        assertTrue(names(act).contains("实验课27"));
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(23).itemView.getVisibility());
        // With the server stopped, any request would end in a toast. No toast and an unchanged
        // count after a third scroll to the end show that paging had already stopped.
        server.stop();
        rv.scrollToPosition(0);
        AppRunner.settle(200);
        rv.smoothScrollBy(0, 100000);
        AppRunner.settle(1500);
        assertNull(toast());
        assertEquals(23 + 1, rv.getAdapter().getItemCount());
        // Adapter position 22 is the last of the 23 courses, and its iCID is 27.
        rv.findViewHolderForAdapterPosition(22).itemView.findViewById(R.id.rl_item).performClick();
        assertEquals("27", AppRunner.next().getIntent().getStringExtra("iCID"));
    }

    @Test
    public void filtersNarrowTheCourses() throws Exception {
        AppRunner.server();
        CategoryCotentActivity act = openCategory(0);
        filter(act, R.id.lly_all, R.id.lv_all, 2);  // 全部, 绘画, 音乐
        // The tab's label takes the name of the chosen row.
        assertEquals("音乐", ((TextView) act.findViewById(R.id.tv_all)).getText().toString());
        assertTrue(rows(act).contains("少儿钢琴入门"));
        assertFalse(rows(act).contains("儿童水彩画启蒙"));
        // Row 0 (全部) clears the filter, so both courses come back.
        filter(act, R.id.lly_all, R.id.lv_all, 0);
        assertTrue(rows(act).containsAll(List.of("儿童水彩画启蒙", "少儿钢琴入门")));
        // The zone panel is opened by hand here because its rows are checked before any row is
        // clicked.
        act.findViewById(R.id.lly_address).performClick();
        AppRunner.settle(200);
        ListView zones = act.findViewById(R.id.lv_zone);
        assertEquals(List.of("南山区", "福田区", "宝安区"), AppRunner.texts(zones));
        clickRow(zones, 0);
        assertEquals("南山区", ((TextView) act.findViewById(R.id.tv_zone)).getText().toString());
        assertEquals(List.of("儿童水彩画启蒙"), names(act));
        // After the zone filter, the one course left costs 120.00.
        filter(act, R.id.lly_price, R.id.lv_price, 3);  // 201-300: the 120.00 course is out
        assertEquals("201-300", ((TextView) act.findViewById(R.id.tv_price)).getText().toString());
        // The 201-300 range excludes that course, so the list shows no names.
        assertEquals(List.of(), names(act));
        // The time tab opens no panel and only shows the toast checked below.
        act.findViewById(R.id.lly_time).performClick();
        assertEquals("功能完善中，敬请期待", toast());
    }

    /** Course names shown in the list (the adapter's rows). */
    private static List<String> names(Activity act) {
        // Reads only the attached child views and keeps those whose tv_name is shown. The footer
        // has no tv_name, so it drops out, and rows scrolled off screen are not counted.
        RecyclerView rv = act.findViewById(R.id.lv_content);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null && name.isShown()) out.add(name.getText().toString());
        }
        return out;
    }

    @Test
    public void priceRowsFreeBoundedAndOpenEnded() throws Exception {
        AppRunner.server();
        CategoryCotentActivity act = openCategory(2);  // 科学: 320.00 and 80.00
        // Price rows map to ranges. Row 0 is 0-0, so neither the 320.00 course nor the 80.00
        // course matches.
        filter(act, R.id.lly_price, R.id.lv_price, 0);  // 免费: 0-0
        assertEquals(List.of(), names(act));
        filter(act, R.id.lly_price, R.id.lv_price, 1);  // 1-100
        assertEquals(List.of("趣味科学实验"), names(act));
        // Row 4 has no upper bound: 320.00 passes, while 80.00 fails the lower bound of 301.
        filter(act, R.id.lly_price, R.id.lv_price, 4);  // 300以上: from 301, no upper bound
        assertEquals(List.of("Scratch 少儿编程"), names(act));
    }

    @Test
    public void tagListCacheAndOfflineError() throws Exception {
        StubServer server = AppRunner.server();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept here so that the test can restore it after going offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Offline with no cache: the error view; a tap when back online loads the list and caches it.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = tagTab();
        View error = errorView(home);
        assertTrue(error.isShown());
        assertEquals(List.of(), tagNames(home));
        shadowOf(cm).setActiveNetworkInfo(online);
        error.performClick();
        AppRunner.settle(1500);
        assertFalse(error.isShown());
        assertEquals(3, tagNames(home).size());
        // Exactly one cache row keyed by the request name shows that the fetched list was stored.
        assertEquals(1, cacheRows(app));
        // A fresh cache is used without asking the server.
        server.stop();
        // tagTab builds a new home screen, and with the server stopped its list can only come from
        // the cache.
        assertEquals(List.of("艺术", "运动", "科学"), tagNames(tagTab()));
        // An expired cache is fetched again and its row updated, not doubled.
        DatabaseHelper.getInstance(app).getWritableDatabase().execSQL(
                "UPDATE cache SET cachetime = ?, content = ? WHERE url = ?", new Object[]{"0", "{}", "api_load_tag_list"});
        // The {} content set above acts as a marker: the server is back, and once the refetch
        // rewrites the row its content must no longer be {}.
        AppRunner.server();
        assertEquals(3, tagNames(tagTab()).size());
        assertEquals(1, cacheRows(app));
        // A content other than {} shows that the row was rewritten with the fetched list, and the
        // count of one shows that it was updated in place.
        assertNotEquals("{}", cacheContent(app));
    }

    /** An unreadable tag list hides the loading view and shows the error view, whose tap loads it. */
    @Test
    public void tagListUnreadableReplyRetries() throws Exception {
        AppRunner.server();
        AppRunner.unreadableReplies();
        HomeActivity home = tagTab();
        View error = errorView(home);
        assertTrue(error.isShown());
        View tags = home.getSupportFragmentManager().findFragmentByTag(TagFragment.class.getName()).getView();
        assertEquals(View.GONE, tags.findViewById(R.id.lly_loading).getVisibility());
        // Calling AppRunner.server again before the tap lets the retry get a readable list.
        AppRunner.server();
        error.performClick();
        AppRunner.settle(1500);
        assertFalse(error.isShown());
        assertEquals(3, tagNames(home).size());
    }

    /** The shown network-error view (the root of layout_network_error) under the activity's window. */
    public static View errorView(Activity act) {
        // Searches the whole decor view for views that show the network-error string and returns
        // the first match's parent, or null when the text is nowhere in the window.
        String text = act.getString(R.string.core_network_error);
        ArrayList<View> found = new ArrayList<>();
        act.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (View) found.get(0).getParent();
    }

    private static int cacheRows(Context app) {
        // try-with-resources closes the cursor; the count covers only the rows keyed by the tag
        // list request.
        try (Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT * FROM cache WHERE url = ?", new String[]{"api_load_tag_list"})) {
            return c.getCount();
        }
    }

    private static String cacheContent(Context app) {
        try (Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT content FROM cache WHERE url = ?", new String[]{"api_load_tag_list"})) {
            // The result of moveToFirst is not checked, so a row must already exist; the caller
            // asserts one row before reading it.
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void courseListErrorsAndRetry() throws Exception {
        AppRunner.server();
        HomeActivity home = tagTab();
        // Stopping the server after the tag list has loaded makes only the category's first page
        // fail.
        AppRunner.server().stop();
        clickRow((ListView) home.findViewById(R.id.lv_tag), 0);
        CategoryCotentActivity act = (CategoryCotentActivity) AppRunner.next();
        AppRunner.settle(1500);
        // When the first page fails, the list is hidden (GONE) and the error view is shown in its
        // place.
        assertEquals(View.GONE, act.findViewById(R.id.lv_content).getVisibility());
        View error = errorView(act);
        assertTrue(error.isShown());
        AppRunner.server();
        error.performClick();
        AppRunner.settle(1500);
        assertEquals(View.VISIBLE, act.findViewById(R.id.lv_content).getVisibility());
        assertFalse(error.isShown());
        assertEquals(2, names(act).size());
        // With the server stopped again, a failed refresh keeps the two rows already shown and
        // shows the toast checked below.
        AppRunner.server().stop();
        refresh((PtrFrameLayout) act.findViewById(R.id.ptr_main));
        assertEquals("刷新失败", toast());
        assertEquals(2, names(act).size());
    }

    @Test
    public void unreadableFirstPageFailedPageAndPagingAfterReset() throws Exception {
        AppRunner.server();
        HomeActivity home = tagTab();
        // Unreadable replies begin only after the tag list has loaded, so only the category's
        // first page is unreadable.
        AppRunner.unreadableReplies();
        clickRow((ListView) home.findViewById(R.id.lv_tag), 2);  // 科学: 23 courses
        CategoryCotentActivity act = (CategoryCotentActivity) AppRunner.next();
        AppRunner.settle(1500);
        View error = errorView(act);
        assertTrue(error.isShown());
        AppRunner.server();
        error.performClick();
        AppRunner.settle(1500);
        RecyclerView rv = act.findViewById(R.id.lv_content);
        // The retry loads page 1: 20 rows plus the footer.
        assertEquals(20 + 1, rv.getAdapter().getItemCount());
        // A failed page 2 is asked for again on the next scroll to the end.
        AppRunner.server().stop();
        scrollToEnd(rv);
        assertEquals("加载失败", toast());
        AppRunner.server();
        scrollToEnd(rv);
        // After the failure, page 2 is asked for again, which gives 23 rows plus the footer.
        assertEquals(23 + 1, rv.getAdapter().getItemCount());
        // The empty page 3 ends paging; choosing 全部 loads the list anew and it pages again.
        scrollToEnd(rv);
        // After paging has ended, row 0 of the 全部 panel loads page 1 again, which gives 20 + 1
        // items.
        filter(act, R.id.lly_all, R.id.lv_all, 0);
        assertEquals(20 + 1, rv.getAdapter().getItemCount());
        scrollToEnd(rv);
        assertEquals(23 + 1, rv.getAdapter().getItemCount());
        // A course with no pictures is listed without its image.
        Category bare = new Category();
        bare.sName = "无图课程";
        bare.sPics = new ArrayList<>();
        // showCategories is called directly with a Category whose sPics list is empty, so the
        // server is not involved.
        act.showCategories(new ArrayList<>(List.of(bare)));
        AppRunner.settle(200);
        assertEquals(List.of("无图课程"), names(act));
    }

    private static void scrollToEnd(RecyclerView rv) {
        // Jumping to the top first means the long smooth scroll always travels down to the end,
        // even when the list was already there.
        rv.scrollToPosition(0);
        AppRunner.settle(200);
        rv.smoothScrollBy(0, 100000);
        AppRunner.settle(1500);
    }
}
