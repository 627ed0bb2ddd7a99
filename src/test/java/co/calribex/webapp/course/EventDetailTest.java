/*
 * Tests the event screen, which uses the same view ids as the course page and opens through the
 * same open helper with an iEID extra. The first test checks the shown fields, the photo viewer
 * and map intents, and the favourite round trip through login, counting bus broadcasts. The second
 * test covers an event without photos being shared, the error view after an unreadable reply and
 * after a failed reload, and retrying from it. Because this class has no @Before or @After, the
 * test that counts events registers and unregisters on the bus itself.
 */
package co.calribex.webapp.course;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import co.calribex.webapp.AppRunner;
import co.calribex.webapp.R;
import co.calribex.webapp.category.CategoryTest;
import co.calribex.webapp.common.utils.HtmlUtils;
import co.calribex.webapp.entity.eventbus.MessageEvent;
import co.calribex.webapp.module.activity.view.ActyActivity;
import co.calribex.webapp.module.avatar.view.PhotoImageActivity;
import co.calribex.webapp.module.login.view.LoginRegistActivity;
import co.calribex.webapp.module.map.view.MapActivity;

import static co.calribex.webapp.course.CourseDetailTest.snack;
import static co.calribex.webapp.course.CourseDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event page and favouriting an event. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {

    /**
     * Only filled while the first test holds its own registration; it starts empty for each test
     * instance.
     */
    public final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event.eventType);
    }

    static Activity event(String iEID) {
        return CourseDetailTest.open(ActyActivity.class.getName(), "iEID", iEID);
    }

    @Test
    public void showsTheEventAndFavouritesIt() throws Exception {
        AppRunner.server();
        Activity a = event("1");
        assertEquals("亲子手工市集", text(a, R.id.tv_course_title));
        assertEquals("亲子手工市集", text(a, R.id.tv_topic_title));
        // An event's price is shown as the plain value 0, not in the course page's currency
        // format.
        assertEquals("0", text(a, R.id.tv_course_price));
        assertEquals("深圳市南山区海岸城中庭", text(a, R.id.tv_address));
        assertEquals(HtmlUtils.wrapHtml("<p>二十个手工摊位，亲子同乐。</p>"), CourseDetailTest.loaded(a, R.id.webv_introduce));
        assertTrue(CourseDetailTest.loaded(a, R.id.iv_location).contains("lat=22.5175000000&lng=113.9355000000"));
        ViewGroup pager = (ViewGroup) ((ViewGroup) a.findViewById(R.id.vp_banner)).getChildAt(0);
        assertEquals(2, ((ViewPager) pager).getAdapter().getCount());
        pager.getChildAt(0).performClick();
        Intent photo = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoImageActivity.class.getName(), photo.getComponent().getClassName());
        // Tapping the first banner page passes index 0 as currentItem, so the viewer opens on that
        // picture.
        assertEquals(0, photo.getIntExtra("currentItem", -1));
        a.findViewById(R.id.iv_location).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // For events, the map screen receives the address as an extra, where the course page
        // passes its title.
        assertEquals("深圳市南山区海岸城中庭", map.getStringExtra("address"));

        // favouriting is for members
        a.findViewById(R.id.btn_collection).performClick();
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginRegistActivity.class.getName(), login.getComponent().getClassName());
        AppRunner.login();
        // Registering only here, after the guest tap and before the login result, makes the final
        // count cover exactly three events: the login result and the two toggles. The finally
        // clause unregisters even when an assertion fails.
        EventBus.getDefault().register(this);
        try {
            shadowOf(a).receiveResult(login, 1, null);
            AppRunner.settle(1000);
            assertEquals("收藏", text(a, R.id.btn_collection));
            a.findViewById(R.id.btn_collection).performClick();
            AppRunner.settle(1000);
            assertEquals("收藏成功", snack());
            assertEquals("取消收藏", text(a, R.id.btn_collection));
            assertEquals(R.drawable.ic_nav_fav_actived, shadowOf(a.findViewById(R.id.tv_collection).getBackground()).getCreatedFromResId());
            // A fresh event page loads the favourite from the server and so shows the removal
            // label.
            assertEquals("取消收藏", text(event("1"), R.id.btn_collection));
            a.findViewById(R.id.tv_collection).performClick();
            AppRunner.settle(1000);
            assertEquals("取消收藏", snack());
            assertEquals("收藏", text(a, R.id.btn_collection));
            // login result, add, remove
            assertEquals(3, events.size());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    /** With the server back, a tap on the error view shows event 1 and hides the error view. */
    private static void retry(Activity a, View error) throws Exception {
        // The server must be running before the tap so the retry's load succeeds.
        AppRunner.server();
        error.performClick();
        AppRunner.settle(1000);
        // isShown is false once the error view or any ancestor is hidden.
        assertFalse(error.isShown());
        assertEquals("亲子手工市集", text(a, R.id.tv_course_title));
    }

    /**
     * An event without photos shows and shares; an unreadable reply, and a failed refresh after the
     * event showed, give the error view, whose tap loads the event.
     */
    @Test
    public void eventWithoutPhotosAndFailedLoadsRetry() throws Exception {
        AppRunner.server();
        Activity bare = event("4");
        // Opening the share panel first makes its friends button available to click.
        bare.findViewById(R.id.tv_share).performClick();
        bare.findViewById(R.id.btn_share_friends).performClick();
        AppRunner.settle(300);
        // The share sent to the Wechat platform carries the event's title, even though the event
        // has no photos.
        assertEquals("儿童跳蚤市场", ShareSDK.getPlatform(bare, Wechat.NAME).getLastShareParams().getTitle());

        AppRunner.unreadableReplies();
        Activity a = event("1");
        assertEquals(View.GONE, a.findViewById(R.id.lly_loading).getVisibility());
        // The lookup comes from CategoryTest, so the event screen's error view is found the same
        // way as on the category screen.
        View error = CategoryTest.errorView(a);
        assertTrue(error.isShown());
        retry(a, error);

        // As a guest, this tap starts login. Stopping the server before the login result is
        // delivered makes the reload that follows it fail after the event was already shown.
        a.findViewById(R.id.btn_collection).performClick();
        AppRunner.server().stop();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 1, null);
        AppRunner.settle(1000);
        // The error view that was hidden by the first retry comes back on this later failure.
        assertTrue(error.isShown());
        retry(a, error);
    }
}
