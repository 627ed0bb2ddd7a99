/*
 * Robolectric tests open the me tab of HomeActivity through openMe(), which keeps the controller
 * and activity in fields so closeHome() can destroy them after each test. Some helpers call the
 * stub server directly with OkHttp to add favourites. Others post MessageEvents on the default
 * EventBus and pump the main looper, or return a child fragment's view only while that tab is
 * showing. Login state comes from AppRunner.login() and UserPrefs. The tests check how the header
 * and the course, event and ticket lists react to "login", "refresh" and "exit" events, to paging
 * failures and to replies the app cannot parse.
 */
package co.calribex.webapp.me;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


import co.calribex.webapp.AppRunner;
import co.calribex.webapp.R;
import co.calribex.webapp.category.CategoryTest;
import co.calribex.webapp.entity.Category;
import co.calribex.webapp.entity.User;
import co.calribex.webapp.entity.eventbus.MessageEvent;
import co.calribex.webapp.module.activity.view.ActyFragment;
import co.calribex.webapp.module.avatar.view.PhotoImageActivity;
import co.calribex.webapp.module.collection.CollectionFragment;
import co.calribex.webapp.module.home.view.HomeActivity;
import co.calribex.webapp.module.login.view.LoginRegistActivity;
import co.calribex.webapp.module.personal.view.MyselfFragment;
import co.calribex.webapp.module.ticket.TicketFragment;
import co.calribex.webapp.prefs.UserPrefs;
import in.srain.cube.views.ptr.PtrFrameLayout;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab of HomeActivity: header, list tabs, ticket popup, calendar popup. */
@RunWith(RobolectricTestRunner.class)
public class MyselfFragmentTest {

    /**
     * Set by openMe() and used by closeHome() and controller.recreate(); null only if a test fails
     * before calling openMe().
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @After
    public void closeHome() {
        // Fragments stay registered on the shared EventBus until their activity is destroyed.
        if (controller != null) {
            // Destroying the activity takes its fragments off the shared EventBus, so events
            // posted in later tests don't reach them.
            controller.pause().stop().destroy();
        }
    }

    private MyselfFragment openMe() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        AppRunner.settle(1000);
        // Switches to the me tab, then gives its first list requests two seconds before the
        // fragment is returned.
        home.findViewById(R.id.lly_nav_myself).performClick();
        AppRunner.settle(2000);
        return (MyselfFragment) home.getSupportFragmentManager().findFragmentByTag(MyselfFragment.class.getName());
    }

    private static View tab(MyselfFragment me, Class<? extends Fragment> cls) {
        // Returns null when the child fragment is missing or hidden, so callers get a view only
        // for the shown tab; passing that null to shown() would throw.
        Fragment f = me.getChildFragmentManager().findFragmentByTag(cls.getName());
        return f == null || f.isHidden() ? null : f.getView();
    }

    private static boolean shown(View root, int id) {
        // Checks only the view's own visibility, not its parents': INVISIBLE and GONE both count
        // as not shown.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void favourite(User user, String type, String id) throws Exception {
        // Adds a favourite straight through the server API with the user's iMID and sToken,
        // bypassing the app; the tests use type "1" for courses and "2" for events.
        Request request = new Request.Builder().url(RuntimeEnvironment.getApplication().getString(R.string.server_url)
                + "/cl_api/api_add_favourite").post(new FormBody.Builder().add("iMID", user.iMID).add("sToken", user.sToken)
                .add("iType", type).add("iOID", id).build()).build();
        // Try-with-resources closes the response; a reply whose body lacks "success" fails the
        // test at once.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.body().string().contains("success"));
        }
    }

    private static void post(String type) {
        MessageEvent event = new MessageEvent();
        event.eventType = type;
        EventBus.getDefault().post(event);
        // A pull-to-refresh re-posts its scroll step until its clock runs out, so the clock moves per task.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // 600 steps of 5 ms move the clock 3000 ms in all; at most one queued task runs per step,
        // and the clock advances even when the queue is idle.
        for (int t = 0; t < 3000; t += 5) {
            if (!looper.isIdle()) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A final settle lets work scheduled by the last steps finish.
        AppRunner.settle(500);
    }

    private static PopupWindow popup() {
        // The application shadow's latest popup, which may still be one opened earlier in the same
        // test.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void headerShowsNicknameAvatarAndOpensPhotoViewer() throws Exception {
        // The avatar URL is built from the server_url resource, so it points at an image on the
        // stub server.
        String avatar = RuntimeEnvironment.getApplication().getString(R.string.server_url) + "/images/pic/member-2.png";
        AppRunner.server();
        AppRunner.login();
        // Stored before openMe() so the header reads it when the tab first builds.
        UserPrefs.getInstance().putString("image", avatar);
        MyselfFragment me = openMe();
        View root = me.getView();
        assertEquals("林", ((TextView) root.findViewById(R.id.tv_username)).getText().toString());
        assertTrue(shown(root, R.id.iv_top));
        assertNotNull(((ImageView) root.findViewById(R.id.iv_head)).getDrawable());

        root.findViewById(R.id.iv_head).performClick();
        // The photo viewer must get the stored avatar as the first entry of its imageUrls extra.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(avatar, intent.getStringArrayListExtra("imageUrls").get(0));

        // Recreated with its saved state (rotation, process restore), the tab comes back.
        controller.recreate();
        AppRunner.settle(1000);
        // The recreated activity holds a new MyselfFragment, so it is looked up again rather than
        // reused.
        me = (MyselfFragment) controller.get().getSupportFragmentManager().findFragmentByTag(MyselfFragment.class.getName());
        assertEquals("林", ((TextView) me.getView().findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void listTabsShowHintsThenLoadOnLoginRefreshAndClearOnLogout() throws Exception {
        AppRunner.server();
        MyselfFragment me = openMe();
        View root = me.getView();
        assertEquals("未登录", ((TextView) root.findViewById(R.id.tv_username)).getText().toString());
        // Logged out: the favourite courses tab is first, each tab offers only the login button.
        View courses = tab(me, CollectionFragment.class);
        // Each condition is checked separately: hint shown, browse hidden and content hidden.
        assertTrue(shown(courses, R.id.btn_hint) && !shown(courses, R.id.btn_browse) && !shown(courses, R.id.lly_content));
        courses.findViewById(R.id.btn_hint).performClick();
        assertEquals(LoginRegistActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.rb_activity).performClick();
        AppRunner.settle(1000);
        // Once switched, the events tab shows only the login hint too.
        assertTrue(shown(tab(me, ActyFragment.class), R.id.btn_hint));
        root.findViewById(R.id.rb_ticket).performClick();
        AppRunner.settle(1000);
        View tickets = tab(me, TicketFragment.class);
        assertTrue(shown(tickets, R.id.btn_hint));

        // Login: the tickets tab lists the paid seed order; favourites are empty and offer browsing.
        User user = AppRunner.login();
        post("login");
        assertEquals("林", ((TextView) root.findViewById(R.id.tv_username)).getText().toString());
        assertFalse(shown(tickets, R.id.btn_hint));
        assertTrue(AppRunner.texts(tickets).toString(), AppRunner.texts(tickets).contains("儿童水彩画启蒙"));
        RecyclerView ticketList = (RecyclerView) tickets.findViewById(R.id.lv_ticket);
        ticketList.scrollToPosition(1);
        AppRunner.settle(100);
        // The ticket row at adapter position 1 is bound but its view is GONE.
        assertEquals(View.GONE, ticketList.findViewHolderForAdapterPosition(1).itemView.getVisibility());
        // Looked up directly rather than through tab(), because the events tab is hidden here and
        // tab() would return null.
        View events = me.getChildFragmentManager().findFragmentByTag(ActyFragment.class.getName()).getView();
        assertTrue(shown(events, R.id.btn_browse) && !shown(events, R.id.btn_hint));
        assertTrue(shown(courses, R.id.btn_browse) && !shown(courses, R.id.btn_hint));
        // Browse leaves for the home tab.
        courses.findViewById(R.id.btn_browse).performClick();
        AppRunner.settle(500);
        assertTrue(me.isHidden());
        home.findViewById(R.id.lly_nav_myself).performClick();
        AppRunner.settle(500);

        // "refresh" reloads the favourites that were added meanwhile.
        favourite(user, "1", "1");
        favourite(user, "2", "1");
        favourite(user, "2", "4");
        post("refresh");
        root.findViewById(R.id.rb_collection).performClick();
        AppRunner.settle(1000);
        assertTrue(shown(courses, R.id.lly_content) && !shown(courses, R.id.btn_browse));
        assertTrue(AppRunner.texts(courses).toString(), AppRunner.texts(courses).contains("儿童水彩画启蒙"));
        root.findViewById(R.id.rb_activity).performClick();
        AppRunner.settle(1000);
        assertTrue(AppRunner.texts(events).toString(), AppRunner.texts(events).contains("亲子手工市集"));
        // The event with id 4 has no photos and must still be listed.
        assertTrue("an event without photos", AppRunner.texts(events).contains("儿童跳蚤市场"));

        // The login flag is cleared before "exit" is posted, so the tabs see a logged-out user
        // when they handle the event.
        UserPrefs.getInstance().putBoolean("user_is_login", false);
        post("exit");
        assertEquals("未登录", ((TextView) root.findViewById(R.id.tv_username)).getText().toString());
        assertTrue(shown(courses, R.id.btn_hint) && !shown(courses, R.id.lly_content));
        assertTrue(shown(events, R.id.btn_hint) && !shown(events, R.id.lly_content));
        assertTrue(shown(tickets, R.id.btn_hint) && !shown(tickets, R.id.lly_content));
    }

    @Test
    public void ticketTapShowsOrderDetailPopup() throws Exception {
        AppRunner.server();
        AppRunner.login();
        MyselfFragment me = openMe();
        me.getView().findViewById(R.id.rb_ticket).performClick();
        AppRunner.settle(2000);
        tab(me, TicketFragment.class).findViewById(R.id.rl_item).performClick();
        // Three seconds let the order detail request finish before the popup is read.
        AppRunner.settle(3000);
        PopupWindow window = popup();
        assertTrue(window.isShowing());
        View dialog = window.getContentView();
        assertEquals("儿童水彩画启蒙", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2", ((TextView) dialog.findViewById(R.id.tv_site)).getText().toString());
        // The time must begin like yyyy-MM-dd; the price is "¥" then a number with optional
        // decimals, such as "¥80" or "¥80.50".
        assertTrue(((TextView) dialog.findViewById(R.id.tv_time)).getText().toString().matches("\\d{4}-\\d{2}-\\d{2}.*"));
        assertTrue(((TextView) dialog.findViewById(R.id.tv_price)).getText().toString().matches("¥\\d+(\\.\\d+)?"));
        assertEquals("已支付", ((TextView) dialog.findViewById(R.id.tv_order_status)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.iv_QR)).getDrawable());
        assertFalse(shown(dialog, R.id.pb_loading));
    }

    @Test
    public void calendarPopupOpensFromTitleBar() throws Exception {
        AppRunner.server();
        MyselfFragment me = openMe();
        me.getView().findViewById(R.id.tv_right_second_title).performClick();
        // No settle: the calendar popup is expected to be showing straight after the click.
        PopupWindow window = popup();
        assertTrue(window.isShowing());
        assertNotNull(window.getContentView().findViewById(R.id.lly_calendar));
    }

    @Test
    public void favouriteCourseWithoutPicturesIsListed() throws Exception {
        AppRunner.server();
        MyselfFragment me = openMe();
        Category bare = new Category();
        bare.sName = "无图课程";
        // An empty picture list, not null, is what this case covers.
        bare.sPics = new ArrayList<>();
        ((CollectionFragment) me.getChildFragmentManager().findFragmentByTag(CollectionFragment.class.getName()))
                .getCollectionsSuccess(new ArrayList<>(List.of(bare)));
        AppRunner.settle(200);
        assertTrue(AppRunner.texts(tab(me, CollectionFragment.class)).contains("无图课程"));
    }

    /** Logs in on the freshly seeded server and marks the first {@code n} courses favourite. */
    private static void favourites(int n) throws Exception {
        // Course ids run from 1 to n, so favourites(21) adds courses 1 to 21.
        User user = AppRunner.login();
        for (int i = 1; i <= n; i++) {
            favourite(user, "1", String.valueOf(i));
        }
    }

    /** Scrolls the list to its end and returns its rows, the load footer included. */
    private static int scrollEnd(RecyclerView list) {
        // Scrolls 20000 pixels, well past the end of any page here, so the footer comes into view
        // and the next page is requested.
        list.smoothScrollBy(0, 20000);
        AppRunner.settle(1500);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void favouritesAskForAFailedPageAgain() throws Exception {
        AppRunner.server();
        favourites(21);
        RecyclerView list = (RecyclerView) tab(openMe(), CollectionFragment.class).findViewById(R.id.lv_collection);
        // The first page holds 20 of the 21 favourites, plus one footer row.
        assertEquals(20 + 1, list.getAdapter().getItemCount());
        AppRunner.server().stop();
        // With the server stopped the second page fails: the row count stays at 21 and a failure
        // toast shows.
        assertEquals(20 + 1, scrollEnd(list));
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        AppRunner.server();
        // A new server must be given the 21 favourites again before the retry.
        favourites(21);
        // Scrolling again asks for the failed page once more: the 21st favourite arrives, making
        // 21 rows plus the footer.
        assertEquals(21 + 1, scrollEnd(list));
    }

    @Test
    public void ticketsShowUnreadableRepliesAsErrors() throws Exception {
        AppRunner.server();
        AppRunner.login();
        MyselfFragment me = openMe();
        // Replies turn unreadable only after the me tab has opened, so only the ticket tab's load
        // fails.
        AppRunner.unreadableReplies();
        me.getView().findViewById(R.id.rb_ticket).performClick();
        AppRunner.settle(2000);
        View tickets = tab(me, TicketFragment.class);
        // The error view is looked up through CategoryTest's helper on the home activity.
        View error = CategoryTest.errorView(home);
        assertNotNull(error);

        // The retry needs a readable server and a login before the error view is tapped.
        AppRunner.server();
        AppRunner.login();
        error.performClick();
        AppRunner.settle(2000);
        assertTrue(AppRunner.texts(tickets).toString(), AppRunner.texts(tickets).contains("儿童水彩画启蒙"));
        AppRunner.unreadableReplies();
        // An unreadable order detail must leave the popup closed and show a toast.
        tickets.findViewById(R.id.rl_item).performClick();
        AppRunner.settle(2000);
        assertFalse(popup().isShowing());
        assertEquals("获取订单详情失败", ShadowToast.getTextOfLatestToast());
        PtrFrameLayout ptr = (PtrFrameLayout) tickets.findViewById(R.id.ptr_main);
        // A refresh that gets an unreadable reply must end the refreshing state and toast the
        // failure.
        CategoryTest.refresh(ptr);
        assertFalse(ptr.isRefreshing());
        assertEquals("刷新失败", ShadowToast.getTextOfLatestToast());
    }
}
