/*
 * Robolectric tests drive the course detail screen against the server that AppRunner.server()
 * provides. They check the displayed fields, favouriting with its login round trip, the offline
 * error view and its retry, the banner photo viewer, the map, and the consult-to-chat path. Each
 * screen is opened through open(), which starts the activity from an intent with one string extra
 * and settles 1500 ms so the loaded data is on screen before any assertion. Between register() and
 * unregister() the test instance is an EventBus subscriber, collecting every MessageEvent type
 * into events so tests can count the broadcasts favouriting sends. EventDetailTest and ReviewsTest
 * reuse the static helpers.
 */
package co.calribex.webapp.course;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import co.calribex.webapp.AppRunner;
import co.calribex.webapp.R;
import co.calribex.webapp.common.utils.HtmlUtils;
import co.calribex.webapp.entity.Course;
import co.calribex.webapp.entity.Inbox;
import co.calribex.webapp.entity.eventbus.MessageEvent;
import co.calribex.webapp.entity.json.CourseJson;
import co.calribex.webapp.module.avatar.view.PhotoImageActivity;
import co.calribex.webapp.module.chat.view.ChatActivity;
import co.calribex.webapp.module.course.view.CourseDetailActivity;
import co.calribex.webapp.module.login.view.LoginRegistActivity;
import co.calribex.webapp.module.map.view.MapActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14, 15, 17, 18: the course page, favouriting, its photos and map, and consulting. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {

    /**
     * Created once per test instance and only appended to by onEvent; tests clear it right before
     * the step whose broadcasts they count, so earlier traffic such as the login result is not
     * included.
     */
    public final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event.eventType);
    }

    @Before
    public void register() throws Exception {
        // Starts the server before every test; offline tests stop it afterwards through the object
        // this call returns.
        AppRunner.server();
        // Registration is what lets onEvent receive MessageEvents; it is paired with the @After
        // unregister so the default bus does not keep this instance and its list alive into later
        // tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * The activity is named by a class-name string, so the same helper opens the course, event and
     * reviews screens; the single key/value pair is the id extra each screen reads.
     */
    static Activity open(String activityClass, String key, String value) {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), activityClass);
        intent.putExtra(key, value);
        Activity activity = AppRunner.start(intent);
        // Without this settle, the screen's network load would not have finished and the views
        // asserted on would still be empty or missing.
        AppRunner.settle(1500);
        return activity;
    }

    static Activity course(String iCID) {
        return open(CourseDetailActivity.class.getName(), "iCID", iCID);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * iv_location is a WebView here, so this returns the data of its last loadData call; it is
     * used both for the wrapped description page and for the static map image markup.
     */
    static String loaded(Activity a, int id) {
        return shadowOf((android.webkit.WebView) a.findViewById(id)).getLastLoadData().data;
    }

    /** The text of the latest snackbar (a toast with its own view). */
    static String snack() {
        // The cast holds only while the snackbar's view is a single TextView; a different view
        // would throw ClassCastException here.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void showsTheCourse() throws Exception {
        AppRunner.server();
        Activity a = course("1");
        assertEquals("儿童水彩画启蒙", text(a, R.id.tv_course_title));
        assertEquals("儿童水彩画启蒙", text(a, R.id.tv_topic_title));
        assertEquals("¥120.00", text(a, R.id.tv_course_price));
        assertEquals("0755-86000001", text(a, R.id.tv_phone));
        assertEquals("studio@example.com", text(a, R.id.tv_email));
        assertEquals("深圳市南山区海岸城3楼301", text(a, R.id.tv_address));
        assertEquals("彩虹艺术工坊", text(a, R.id.tv_workshop));
        // Comparing against HtmlUtils.wrapHtml proves the description reaches the WebView as a
        // wrapped mobile page rather than as the raw HTML fragment.
        assertEquals(HtmlUtils.wrapHtml("<p>用水彩认识颜色，适合5-8岁。</p>"), loaded(a, R.id.webv_introduce));
        // The coordinates appear with ten decimals, so latitude 22.518 is written as 22.5180000000
        // in the image request.
        assertTrue(loaded(a, R.id.iv_location).contains("/cl_api//api_baidu_static_image?lat=22.5180000000&lng=113.9350000000"));
        assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.rb_evaluation)).getRating(), 0.01f);
        // two top-level reviews (the merchant's reply is not one)
        assertEquals("2", text(a, R.id.tv_evaluation_num));
        ListView comments = (ListView) a.findViewById(R.id.lv_comment);
        assertEquals(2, comments.getAdapter().getCount());
        assertTrue(AppRunner.texts(comments).contains("环境不错，停车方便。"));
        // vp_banner is a container whose first child is the actual ViewPager; two adapter pages
        // means both course pictures became banner pages.
        assertEquals(2, ((ViewPager) ((ViewGroup) a.findViewById(R.id.vp_banner)).getChildAt(0)).getAdapter().getCount());
        // course 1 has future slots: attend shows, the favourite button makes way
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_attend).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_collection).getVisibility());
        // The loading overlay must be hidden once the data is shown, or it would cover the
        // content.
        assertEquals(View.GONE, a.findViewById(R.id.lly_loading).getVisibility());
    }

    @Test
    public void favouriteAndUnfavourite() throws Exception {
        AppRunner.server();
        Activity a = course("1");
        // As a guest, the tap does not favourite. It starts the login screen for a result instead.
        a.findViewById(R.id.tv_collection).performClick();
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginRegistActivity.class.getName(), login.getComponent().getClassName());
        // the login screen logs in and answers with result 1
        AppRunner.login();
        // Result code 1 is the value the login screen answers with after a successful login. The
        // page then reloads as a member and shows the not-yet-favourited label.
        shadowOf(a).receiveResult(login, 1, null);
        AppRunner.settle(1000);
        assertEquals("收藏", text(a, R.id.btn_collection));
        // Cleared so that only broadcasts from the two toggles below are counted, leaving out
        // anything sent while handling the login result.
        events.clear();

        a.findViewById(R.id.tv_collection).performClick();
        AppRunner.settle(1000);
        assertEquals("收藏成功", snack());
        assertEquals("取消收藏", text(a, R.id.btn_collection));
        // getCreatedFromResId exposes which drawable resource the background was built from, so
        // the icon change is checked without comparing bitmaps.
        assertEquals(R.drawable.ic_nav_fav_actived, shadowOf(a.findViewById(R.id.tv_collection).getBackground()).getCreatedFromResId());
        assertEquals(1, events.size());
        assertEquals("refresh", events.get(0));
        // the server keeps it: a fresh page shows it favourited
        Activity again = course("1");
        assertEquals("取消收藏", text(again, R.id.btn_collection));

        // Removal goes through btn_collection, while adding went through tv_collection, so both
        // views are shown to toggle the same state.
        a.findViewById(R.id.btn_collection).performClick();
        AppRunner.settle(1000);
        assertEquals("取消收藏", snack());
        assertEquals("收藏", text(a, R.id.btn_collection));
        assertEquals(R.drawable.ic_nav_fav, shadowOf(a.findViewById(R.id.tv_collection).getBackground()).getCreatedFromResId());
        // Each successful toggle sends exactly one broadcast: one for the add, one for the remove.
        assertEquals(2, events.size());
    }

    @Test
    public void favouriteFailuresKeepTheState() throws Exception {
        AppRunner.server();
        AppRunner.login();
        Activity a = course("1");
        // Both pages load while the course is not a favourite. After a favourites it, b's state is
        // stale.
        Activity b = course("1");
        a.findViewById(R.id.tv_collection).performClick();
        AppRunner.settle(1000);
        events.clear();
        // b still thinks it is not a favourite: the server refuses the second add
        b.findViewById(R.id.tv_collection).performClick();
        AppRunner.settle(1000);
        assertEquals("收藏失败", snack());
        assertEquals("收藏", text(b, R.id.btn_collection));
        // A refused add sends no broadcast, so listeners are not told to refresh.
        assertTrue(events.isEmpty());
        // offline, removing fails and a stays favourited
        AppRunner.server().stop();
        a.findViewById(R.id.tv_collection).performClick();
        AppRunner.settle(1000);
        assertEquals("取消收藏失败", snack());
        assertEquals("取消收藏", text(a, R.id.btn_collection));
        assertTrue(events.isEmpty());
    }

    @Test
    public void offlineShowsTheErrorViewAndTappingItRetries() throws Exception {
        // Stopping the server before the page opens makes its first load fail.
        AppRunner.server().stop();
        Activity a = course("2");
        // The course views are absent from the hierarchy until a load succeeds, so findViewById
        // returns null here rather than an empty TextView.
        assertNull(a.findViewById(R.id.tv_course_title));
        assertEquals(View.GONE, a.findViewById(R.id.lly_loading).getVisibility());
        View errorView = findErrorView(a);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        // The server must be back before the tap, or the retry would fail again and keep the error
        // view.
        AppRunner.server();
        errorView.performClick();
        AppRunner.settle(1500);
        assertEquals("少儿钢琴入门", text(a, R.id.tv_course_title));
        assertEquals(View.GONE, errorView.getVisibility());
    }

    /** The inflated network-error view, which takes the place of its stub (second child). */
    static View findErrorView(Activity a) {
        // The error view is found by position as the sibling after the loading view, since the
        // test looks it up without an id.
        ViewGroup root = (ViewGroup) a.findViewById(R.id.lly_loading).getParent();
        View error = root.getChildAt(1);
        // This assertion fails early if index 1 holds something other than the clickable error
        // view, for example while the stub is still uninflated.
        assertTrue(error.hasOnClickListeners());
        return error;
    }

    @Test
    public void bannerOpensThePhotoViewerAndLocationOpensTheMap() throws Exception {
        AppRunner.server();
        Activity a = course("1");
        ViewGroup pager = (ViewGroup) ((ViewGroup) a.findViewById(R.id.vp_banner)).getChildAt(0);
        // Tapping the second page opens the viewer at that picture, which is why its indicator
        // reads 2/2.
        pager.getChildAt(1).performClick();
        Intent photo = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoImageActivity.class.getName(), photo.getComponent().getClassName());
        Activity viewer = AppRunner.start(photo);
        assertEquals("2/2", text(viewer, R.id.tv_indicator));
        ViewPager photos = (ViewPager) viewer.findViewById(R.id.photoview_pager);
        assertEquals(2, photos.getAdapter().getCount());
        // Passing false switches pages without smooth scrolling, so the indicator updates before
        // the next assertion.
        photos.setCurrentItem(0, false);
        assertEquals("1/2", text(viewer, R.id.tv_indicator));
        AppRunner.settle(500);
        uk.co.senab.photoview.PhotoView image = (uk.co.senab.photoview.PhotoView) photos.getChildAt(0).findViewById(R.id.iv_content);
        // A tap on the photo closes the viewer, so it is finishing afterwards.
        image.getOnPhotoTapListener().onPhotoTap(image, 0.5f, 0.5f);
        assertTrue(viewer.isFinishing());

        a.findViewById(R.id.iv_location).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // For courses, the map screen receives the course title as its title extra.
        assertEquals("儿童水彩画启蒙", map.getStringExtra("title"));
        MapActivity mapScreen = (MapActivity) AppRunner.start(map);
        MapView mapView = (MapView) mapScreen.findViewById(R.id.view_map);
        BaiduMap baiduMap = mapView.getMap();
        // The map screen places exactly one marker at the course coordinates, opens an info window
        // for it, and tags a view with the marker object.
        assertEquals(1, baiduMap.getMarkers().size());
        Marker marker = baiduMap.getMarkers().get(0);
        assertEquals(22.518, marker.getPosition().latitude, 1e-6);
        assertEquals(113.935, marker.getPosition().longitude, 1e-6);
        assertNotNull(baiduMap.getInfoWindow());
        assertNotNull(mapView.findViewWithTag(marker));
    }

    @Test
    public void consultOpensChatWithTheMerchant() throws Exception {
        AppRunner.server();
        Activity guest = course("1");
        // Consulting needs a member; a guest tap starts the login screen for a result.
        guest.findViewById(R.id.lly_information).performClick();
        assertEquals(LoginRegistActivity.class.getName(),
                shadowOf(guest).getNextStartedActivityForResult().intent.getComponent().getClassName());

        AppRunner.login();
        // A fresh page is opened after login, so it loads in the member state instead of reusing
        // the guest page.
        Activity a = course("1");
        a.findViewById(R.id.lly_information).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the merchant as an Inbox. The workshop name goes into sFirstName
        // and sLastName is left empty.
        Inbox inbox = (Inbox) chat.getSerializableExtra("inbox");
        assertEquals("2", inbox.iOtherMID);
        assertEquals("彩虹艺术工坊", inbox.sFirstName);
        assertEquals("", inbox.sLastName);
        Activity chatScreen = AppRunner.start(chat);
        AppRunner.settle(1000);
        // The chat screen stays open after its own load, so the Inbox it received was usable.
        assertFalse(chatScreen.isFinishing());
    }

    @Test
    public void unreadableReplyShowsTheErrorViewAndACourseWithoutPicturesShows() throws Exception {
        // Fetched while replies are still readable, so the test has a real course 2 to hand to the
        // page later.
        Course course = WorkshopPageTest.fetch("api_load_course_detail", "iCID", "2", CourseJson.class).parameter;
        // From here the page's own load gets a reply it cannot parse, so the page shows the error
        // view instead of the course.
        AppRunner.unreadableReplies();
        CourseDetailActivity a = (CourseDetailActivity) course("2");
        assertEquals(View.GONE, a.findViewById(R.id.lly_loading).getVisibility());
        assertEquals(View.VISIBLE, findErrorView(a).getVisibility());
        // Emptying sPics makes setCourseInfo build the page with no banner pictures. The title is
        // still filled in, so a course without pictures does not break the page.
        course.sPics = new ArrayList<>();
        a.setCourseInfo(course);
        assertEquals("少儿钢琴入门", text(a, R.id.tv_course_title));
    }
}
