/*
 * Drives the workshop page against the local test server. The page is reached from a course, then
 * the test checks the profile fields, the course list and its scroll-triggered paging, and the
 * taps that open a course, the map and the photo viewer. One test fetches the profile and course
 * replies directly with OkHttp, then feeds them to the activity in reverse order. This checks that
 * the screen does not depend on which reply lands first. Another stops and restarts the server
 * between scrolls to check that a failed page is requested again.
 */
package co.calribex.webapp.course;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.calribex.webapp.AppRunner;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.entity.json.CategoryJson;
import co.calribex.webapp.entity.json.WorkshopJson;
import co.calribex.webapp.R;
import co.calribex.webapp.module.avatar.view.PhotoImageActivity;
import co.calribex.webapp.module.course.view.CourseDetailActivity;
import co.calribex.webapp.module.map.view.MapActivity;
import co.calribex.webapp.module.workshop.view.WorkShopActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static co.calribex.webapp.course.CourseDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The workshop page reached from a course: profile, courses with load-more, map, photo. */
@RunWith(RobolectricTestRunner.class)
public class WorkshopPageTest {

    @Test
    public void workshopFromTheCoursePage() throws Exception {
        AppRunner.server();
        Activity course = CourseDetailTest.course("1");
        course.findViewById(R.id.lly_workshop).performClick();
        Intent intent = shadowOf(course).getNextStartedActivity();
        assertEquals(WorkShopActivity.class.getName(), intent.getComponent().getClassName());
        // Course 1 belongs to member 2, and that id is what the workshop screen is opened with.
        assertEquals("2", intent.getStringExtra("iMemberId"));
        Activity a = AppRunner.start(intent);
        AppRunner.settle(1500);

        assertEquals("彩虹艺术工坊", text(a, R.id.tv_workshop_title));
        assertEquals("彩虹艺术工坊", text(a, R.id.tv_topic_title));
        assertEquals("13900139001", text(a, R.id.tv_phone));
        assertEquals("studio@example.com", text(a, R.id.tv_email));
        assertEquals("深圳市南山区文心五路33号", text(a, R.id.tv_address));
        assertEquals("十年少儿美术与音乐教学经验，小班授课。", text(a, R.id.tv_introduce));
        // The string CourseDetailTest.loaded reports for the location view must carry the
        // workshop's coordinates at ten decimals.
        assertTrue(CourseDetailTest.loaded(a, R.id.iv_location).contains("lat=22.5180000000&lng=113.9350000000"));
        assertEquals(View.GONE, a.findViewById(R.id.lly_loading).getVisibility());

        ListView courses = (ListView) a.findViewById(R.id.lv_workshopcourse);
        assertEquals(3, courses.getAdapter().getCount());
        assertTrue(AppRunner.texts(courses).contains("Scratch 少儿编程"));
        // scrolling to the bottom asks for page 2, which is empty: the list stays as it is
        ScrollView scroll = (ScrollView) a.findViewById(R.id.sv_workshop);
        // 100000 is far beyond the content, and ScrollView clamps it to the bottom. The next
        // assertion proves the content is taller than the viewport, so a scroll really happened.
        scroll.scrollTo(0, 100000);
        assertTrue(scroll.getScrollY() > 0);
        AppRunner.settle(1000);
        // Still 3 rows: the empty page 2 added nothing and removed nothing.
        assertEquals(3, courses.getAdapter().getCount());

        // The arguments are row view, position and id. Row 0 is course 1, so its detail screen
        // gets iCID "1".
        courses.performItemClick(courses.getChildAt(0), 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("iCID"));

        a.findViewById(R.id.iv_location).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // Map coordinates are passed on as the same ten-decimal strings that appear in the
        // location URL.
        assertEquals("22.5180000000", map.getStringExtra("plat"));
        assertEquals("113.9350000000", map.getStringExtra("plng"));
        assertEquals("深圳市南山区文心五路33号", map.getStringExtra("address"));
        AppRunner.start(map);

        a.findViewById(R.id.iv_workshop).performClick();
        Intent photo = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoImageActivity.class.getName(), photo.getComponent().getClassName());
        assertTrue(photo.getStringArrayListExtra("imageUrls").get(0).endsWith("/images/pic/shop-2.png"));
        Activity viewer = AppRunner.start(photo);
        // A single picture makes the viewer's indicator read "1/1".
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.tv_indicator)).getText().toString());
    }

    /**
     * Synchronously POSTs one form field to server_url + "/cl_api/" + api and parses the body into
     * type with GsonUtils. The try block closes the response even if parsing throws. A failed call
     * or non-JSON body surfaces as an exception to the test.
     */
    static <T> T fetch(String api, String key, String value, Class<T> type) throws Exception {
        Request request = new Request.Builder().url(RuntimeEnvironment.getApplication().getString(R.string.server_url) + "/cl_api/" + api)
                .post(new FormBody.Builder().add(key, value).build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return GsonUtils.fromJson(response.body().string(), type);
        }
    }

    /** Profile and first course page are requested together; either reply may come first. */
    @Test
    public void coursesArrivingBeforeTheProfileStillShow() throws Exception {
        AppRunner.server();
        WorkshopJson profile = fetch("api_load_member_all_profile", "iMID", "3", WorkshopJson.class);
        CategoryJson courses = fetch("api_load_member_course_list", "iMemberId", "3", CategoryJson.class);
        // With the server stopped, the activity's own requests fail, so only the replies passed in
        // by hand below fill the screen.
        AppRunner.server().stop();
        WorkShopActivity a = (WorkShopActivity) CourseDetailTest.open(WorkShopActivity.class.getName(), "iMemberId", "3");
        // Courses are handed over before the profile, the reverse of the usual order, and must
        // still show once the profile arrives.
        a.showCourses(courses.parameter);
        a.showProfile(profile.parameter.user);
        assertEquals("海豚运动中心", text(a, R.id.tv_workshop_title));
        // 20 is one full first page of member 3's 24 courses.
        assertEquals(20, ((ListView) a.findViewById(R.id.lv_workshopcourse)).getAdapter().getCount());
    }

    /** Member 3 has 24 courses: pages of 20 and 4. */
    @Test
    public void failedCoursePageIsAskedForAgain() throws Exception {
        AppRunner.server();
        Activity a = CourseDetailTest.open(WorkShopActivity.class.getName(), "iMemberId", "3");
        ListView courses = (ListView) a.findViewById(R.id.lv_workshopcourse);
        assertEquals(20, courses.getAdapter().getCount());
        // The page 2 request now fails. The next scroll must leave the 20 rows untouched and allow
        // a retry.
        AppRunner.server().stop();
        ScrollView scroll = (ScrollView) a.findViewById(R.id.sv_workshop);
        toBottom(scroll);
        AppRunner.server();
        // The retried page 2 brings the remaining 4, for 20 + 4 = 24.
        toBottom(scroll);
        assertEquals(24, courses.getAdapter().getCount());
        // page 3 is empty: paging ends and nothing is added twice
        toBottom(scroll);
        toBottom(scroll);
        assertEquals(24, courses.getAdapter().getCount());
    }

    private static void toBottom(ScrollView scroll) {
        // View.scrollTo only reports a change when the position differs, so going back to the top
        // first makes every call a real scroll to the bottom.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        // Waits for any page request the scroll set off.
        AppRunner.settle(1000);
    }
}
