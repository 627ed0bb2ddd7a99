/*
 * Robolectric tests drive HomeActivity against the stub server that AppRunner.server() starts,
 * which every test does first. They cover tab switching and the double-back exit, the location
 * saved in SystemPrefs, the feed's error view, refresh and offline cache, the banner pager, the
 * shortcut row, feed item routing, the city picker and unreadable replies. Static helpers build
 * and settle the activity, find the HomeFragment view, cut the network, search view trees by text,
 * trigger a pull-to-refresh and read the next started intent. started() consumes the queued
 * intent, so tests call it once to drop older intents before a click whose intent they check.
 */
package co.calribex.webapp.home;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import co.calribex.webapp.AppRunner;
import co.calribex.webapp.R;
import co.calribex.webapp.common.utils.DatabaseHelper;
import co.calribex.webapp.module.activity.view.ActyActivity;
import co.calribex.webapp.module.choice.view.ChoicActivity;
import co.calribex.webapp.module.course.view.CourseDetailActivity;
import co.calribex.webapp.module.home.view.HomeActivity;
import co.calribex.webapp.module.home.view.HomeFragment;
import co.calribex.webapp.module.map.view.SurroundingMapActivity;
import co.calribex.webapp.module.personal.view.MyselfFragment;
import co.calribex.webapp.module.tag.view.TagFragment;
import co.calribex.webapp.module.topic.view.TopicActivitty;
import co.calribex.webapp.module.weektopic.view.WeekTopicActivity;
import co.calribex.webapp.prefs.SystemPrefs;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {


    static Application app() {
        // Robolectric's application for the current test; the helpers use it for system services,
        // resources and the started-activity queue.
        return RuntimeEnvironment.getApplication();
    }

    static ActivityController<HomeActivity> home() {
        // setup() runs the activity through create, start, resume and visible; the settle
        // afterwards gives startup work 1500 ms to run before callers assert.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, new Intent(app(), HomeActivity.class)).setup();
        AppRunner.settle(1500);
        return c;
    }

    static View feed(Activity home) {
        // Finds HomeFragment by its class-name tag; call it only after home(), since a missing
        // fragment makes getView() throw NullPointerException.
        return ((HomeActivity) home).getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()).getView();
    }

    static void offline() {
        // A null active network makes ConnectivityManager report no connection until a test
        // installs new network info.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static TextView findText(View view, String text) {
        // contentEquals compares characters, so a styled CharSequence still matches a plain String
        // with the same text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // Depth-first, parent before children: the first match in child order wins, and null comes
        // back when no TextView in the tree holds exactly that text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Pulls the feed to refresh and settles. */
    static PtrFrameLayout pull(View root) throws ReflectiveOperationException {
        // The returned layout lets callers check isRefreshing() once the refresh has settled.
        PtrFrameLayout ptr = (PtrFrameLayout) root.findViewById(R.id.ptr_main);
        // the pull animation's scroller never ends on a paused clock: run the app's pull handler as the release does
        java.lang.reflect.Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(ptr)).onRefreshBegin(ptr);
        // Two seconds let the refresh requests finish and the views rebind before the caller
        // asserts.
        AppRunner.settle(2000);
        return ptr;
    }

    static Intent started() {
        // Each call removes one intent from the application's queue and returns null when it is
        // empty, so two calls never see the same intent.
        return shadowOf(app()).getNextStartedActivity();
    }

    static void assertStarted(Class<?> cls, String key, String value) {
        Intent intent = started();
        // With no started activity, intent is null and this line throws instead of failing the
        // assertion.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Passing a null key checks only the target class and skips the extra.
        if (key != null) {
            assertEquals(value, intent.getStringExtra(key));
        }
    }

    /** The tabs switch, the update check leaves no dialog, back once prompts and back twice exits. */
    @Test
    public void tabsSwitchAndBackTwiceExits() throws Exception {
        AppRunner.server();
        ActivityController<HomeActivity> c = home();
        HomeActivity home = c.get();
        // A null latest dialog shows the startup update check opened no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // The other two tabs are looked up only after their nav item is clicked, so the array
        // fills as the test walks the tabs.
        Fragment[] tabs = {
                home.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()), null, null};
        assertTrue(tabs[0].isVisible());
        home.findViewById(R.id.lly_nav_all).performClick();
        AppRunner.settle(300);
        tabs[1] = home.getSupportFragmentManager().findFragmentByTag(TagFragment.class.getName());
        assertTrue(tabs[1].isVisible());
        assertTrue(tabs[0].isHidden());
        home.findViewById(R.id.lly_nav_myself).performClick();
        AppRunner.settle(300);
        tabs[2] = home.getSupportFragmentManager().findFragmentByTag(MyselfFragment.class.getName());
        assertTrue(tabs[2].isVisible());
        assertTrue(tabs[1].isHidden());
        // After the switch, the selected label's text colour must equal the cl_80c469 resource.
        assertEquals(app().getResources().getColor(R.color.cl_80c469), ((TextView) home.findViewById(R.id.tv_myself)).getCurrentTextColor());
        home.findViewById(R.id.lly_nav_home).performClick();
        AppRunner.settle(300);
        assertTrue(tabs[0].isVisible());
        assertTrue(tabs[2].isHidden());

        // Drains any intent from startup so the next null check concerns only the back presses.
        started();
        // The first back press only shows the exit prompt: nothing is started and the activity
        // keeps running.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app().getString(R.string.str_exit_prompt), ShadowToast.getTextOfLatestToast());
        assertNull(started());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second press starts an intent carrying the boolean extra "exit"; handing it back
        // through newIntent is what makes the activity finish.
        Intent exit = started();
        assertTrue(exit.getBooleanExtra("exit", false));
        c.newIntent(exit);
        assertTrue(home.isFinishing());
    }

    /** One fix is stored in SystemPrefs; offline only the location error toast shows. */
    @Test
    public void locationStoredOnceOrOfflineToast() throws Exception {
        AppRunner.server();
        home();
        SystemPrefs prefs = SystemPrefs.getInstance();
        // The first start stores the fixed coordinates and city that the location source reports.
        assertEquals("22.543099", prefs.getString("plat", ""));
        assertEquals("114.057868", prefs.getString("plng", ""));
        assertEquals("\u6df1\u5733", prefs.getString("currentCity", ""));

        // Clearing plat lets the offline start prove that no new fix is written.
        prefs.putString("plat", "");
        offline();
        home();
        assertEquals(app().getString(R.string.str_location_error_hint), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("plat", ""));
    }

    /** Offline with no cache shows the error view, its tap retries; the feed then refreshes and shows from cache offline. */
    @Test
    public void feedLoadsRefreshesAndFallsBackToCache() throws Exception {
        // Going offline before the first start leaves no cache, so the feed can only show its
        // error view.
        AppRunner.server();
        offline();
        HomeActivity first = home().get();
        View root = feed(first);
        TextView error = findText(root, app().getString(R.string.core_network_error));
        assertNotNull(error);
        assertEquals(View.GONE, root.findViewById(R.id.rv_home).getVisibility());

        // Restores a connected Wi-Fi network before the retry; the tap goes to the error text's
        // parent, which holds the click listener.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ((View) error.getParent()).performClick();
        AppRunner.settle(1500);
        assertEquals(View.VISIBLE, root.findViewById(R.id.rv_home).getVisibility());
        assertFalse(((View) error.getParent()).isShown());
        RecyclerView list = (RecyclerView) root.findViewById(R.id.rv_home);
        // The count is taken before the pull so the refresh can be shown to replace rows rather
        // than append them.
        int count = list.getAdapter().getItemCount();
        assertTrue(AppRunner.texts(list).contains("\u513f\u7ae5\u6c34\u5f69\u753b\u542f\u8499"));
        // The last adapter position is the load footer, whose text stays hidden once the list is
        // loaded.
        assertFalse(item(list, count - 1, R.id.footer_text_view).isShown());

        PtrFrameLayout ptr = pull(root);
        assertFalse(ptr.isRefreshing());
        assertEquals(count, list.getAdapter().getItemCount());

        // With the server stopped and no network, a new HomeActivity must render the feed from its
        // cache and show no error view.
        AppRunner.server().stop();
        offline();
        View cached = feed(home().get());
        assertTrue(AppRunner.texts(cached.findViewById(R.id.rv_home)).contains("\u513f\u7ae5\u6c34\u5f69\u753b\u542f\u8499"));
        assertNull(findText(cached, app().getString(R.string.core_network_error)));
    }

    /** The banners from api_load_recommend_course_list turn; a tap opens course or event detail. */
    @Test
    public void bannersTurnAndOpenDetail() throws Exception {
        AppRunner.server();
        View root = feed(home().get());
        // The pager sits as the first child of the vp_banner container.
        ViewPager pager = (ViewPager) ((ViewGroup) root.findViewById(R.id.vp_banner)).getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        ((View) findText(pager, "\u513f\u7ae5\u6c34\u5f69\u753b\u542f\u8499").getParent()).findViewById(R.id.iv_content).performClick();
        AppRunner.settle(100);
        assertStarted(CourseDetailActivity.class, "iCID", "1");
        // Each 5000 ms settle moves the pager on by one page: 0 to 1, then 1 to 2.
        AppRunner.settle(5000);
        assertEquals(1, pager.getCurrentItem());
        AppRunner.settle(5000);
        assertEquals(2, pager.getCurrentItem());
        ((View) findText(pager, "\u4eb2\u5b50\u624b\u5de5\u5e02\u96c6").getParent()).findViewById(R.id.iv_content).performClick();
        AppRunner.settle(100);
        assertStarted(ActyActivity.class, "iEID", "1");

        // A pull-to-refresh rebuilds the header; the banner starts again from its first page.
        pull(root);
        // After the pull the pager is back at page 0 and turns on from there.
        assertEquals(0, pager.getCurrentItem());
        AppRunner.settle(5000);
        assertEquals(1, pager.getCurrentItem());
    }

    /** Shortcut positions 0/1/2 open the nearby map, weekly topics and choice. */
    @Test
    public void shortcutsOpenTheirScreens() throws Exception {
        AppRunner.server();
        AdapterView<?> row = (AdapterView<?>) feed(home().get()).findViewById(R.id.hlv_week_recommend);
        // Three shortcut entries; position i is expected to start targets[i].
        assertEquals(3, row.getAdapter().getCount());
        Class<?>[] targets = {SurroundingMapActivity.class, WeekTopicActivity.class, ChoicActivity.class};
        started();
        for (int i = 0; i < 3; i++) {
            // performItemClick passes the child view, position and id just as a real tap would
            // reach the item click listener.
            row.performItemClick(row.getChildAt(i), i, row.getAdapter().getItemId(i));
            assertStarted(targets[i], null, null);
        }
    }

    static View item(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so
        // the row is scrolled into view and settled first.
        list.scrollToPosition(position);
        AppRunner.settle(100);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** A feed item opens course, theme or event by its dataType. */
    @Test
    public void feedItemOpensByDataType() throws Exception {
        AppRunner.server();
        View root = feed(home().get());
        RecyclerView list = (RecyclerView) root.findViewById(R.id.rv_home);
        started();
        // seed order on the home page: course 1, event 1, theme 1 (header first)
        item(list, 1, R.id.rl_item).performClick();
        assertStarted(CourseDetailActivity.class, "iCID", "1");
        item(list, 2, R.id.rl_item).performClick();
        assertStarted(ActyActivity.class, "iEID", "1");
        // The theme row uses the fl_item container, while course and event rows use rl_item.
        item(list, 3, R.id.fl_item).performClick();
        // A theme opens with two extras, its id and its display name, so both are checked here.
        Intent theme = started();
        assertEquals(TopicActivitty.class.getName(), theme.getComponent().getClassName());
        assertEquals("1", theme.getStringExtra("iTID"));
        assertEquals("\u827a\u672f\u5b63", theme.getStringExtra("topicName"));
    }

    /** The title bar's left button is shown and opens the city picker. */
    @Test
    public void titleBarOpensPicker() throws Exception {
        AppRunner.server();
        HomeActivity home = home().get();
        TextView left = (TextView) feed(home).findViewById(R.id.tv_left_title);
        assertTrue(left.isShown());
        assertTrue(left.getText().length() > 0);
        left.performClick();
        AppRunner.settle(300);
        // The picker is a framework DialogFragment, so it is found through getFragmentManager(),
        // not the support manager, under the tag "slideDialog".
        DialogFragment picker = (DialogFragment) home.getFragmentManager().findFragmentByTag("slideDialog");
        assertNotNull(picker);
        assertTrue(picker.getDialog().isShowing());
        assertNotNull(picker.getDialog().findViewById(R.id.picker_city));
    }

    /**
     * An unreadable first reply shows the error view, whose tap loads the feed; banners and topics
     * that failed to load next to a cached feed come with a pull; an unreadable refresh toasts.
     */
    @Test
    public void unreadableFeedRetriesAndPullFillsMissingParts() throws Exception {
        AppRunner.server();
        // From here the server's replies can't be parsed by the app, so the first feed load fails.
        AppRunner.unreadableReplies();
        View root = feed(home().get());
        // The loading view must be gone after the failure, leaving only the error view.
        assertEquals(View.GONE, root.findViewById(R.id.lly_loading).getVisibility());
        TextView error = findText(root, app().getString(R.string.core_network_error));
        // A readable server is started again before the retry tap, so the retry loads the feed.
        AppRunner.server();
        ((View) error.getParent()).performClick();
        AppRunner.settle(1500);
        assertEquals(View.VISIBLE, root.findViewById(R.id.rv_home).getVisibility());

        // Removing the cached rows for recommend_list and naer_list leaves the feed cache in place
        // but drops banners and shortcuts.
        DatabaseHelper.getInstance(app()).getWritableDatabase().execSQL(
                "DELETE FROM cache WHERE url IN (?, ?)", new Object[]{"recommend_list", "naer_list"});
        // With the server stopped, the next start can only show the remaining cached feed.
        AppRunner.server().stop();
        root = feed(home().get());
        AppRunner.server();
        // With the server back, one pull fills in the missing parts: four banner pages and three
        // shortcuts.
        pull(root);
        assertEquals(4, ((ViewPager) ((ViewGroup) root.findViewById(R.id.vp_banner)).getChildAt(0)).getAdapter().getCount());
        assertEquals(3, ((AdapterView<?>) root.findViewById(R.id.hlv_week_recommend)).getAdapter().getCount());

        AppRunner.unreadableReplies();
        // A pull that gets an unreadable reply must show the refresh error toast.
        pull(root);
        assertEquals(app().getString(R.string.str_refresh_error), ShadowToast.getTextOfLatestToast());
    }
}
