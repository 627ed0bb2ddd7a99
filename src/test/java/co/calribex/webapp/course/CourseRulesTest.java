/*
 * Tests two rules the course page depends on: the attend button shows only when some class slot
 * starts after the current minute, and HtmlUtils.wrapHtml turns a description fragment into a full
 * mobile page. Course 1 is fetched once over HTTP while the server runs; the server is then
 * stopped, so each page that attendShown opens fails its own load and shows only the course and
 * slots handed to setCourseInfo.
 */
package co.calribex.webapp.course;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

import co.calribex.webapp.AppRunner;
import co.calribex.webapp.R;
import co.calribex.webapp.common.utils.DateUtils;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.common.utils.HtmlUtils;
import co.calribex.webapp.entity.ClassTimeSchedule;
import co.calribex.webapp.entity.Course;
import co.calribex.webapp.entity.json.CourseJson;
import co.calribex.webapp.module.course.view.CourseDetailActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules the course page rests on: the attend button's future-slot rule and the description page. */
@RunWith(RobolectricTestRunner.class)
public class CourseRulesTest {

    /**
     * Posts the iCID form field to the course detail endpoint under the configured server URL and
     * returns the parameter of the parsed CourseJson. try-with-resources closes the response even
     * if parsing throws.
     */
    private static Course fetch(String iCID) throws Exception {
        Request request = new Request.Builder().url(RuntimeEnvironment.getApplication().getString(R.string.server_url) + "/cl_api/api_load_course_detail")
                .post(new FormBody.Builder().add("iCID", iCID).build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return GsonUtils.fromJson(response.body().string(), CourseJson.class).parameter;
        }
    }

    private static ClassTimeSchedule slot(long offsetMinutes) {
        ClassTimeSchedule slot = new ClassTimeSchedule();
        // The start time is now plus the offset. For example, -60 * 24 = -1440 minutes moves it
        // 86,400,000 ms back, one day earlier, and 2 moves it two minutes ahead.
        slot.sTimeStart = DateUtils.formatDateTime(new Date(System.currentTimeMillis() + offsetMinutes * 60000)) + ":00";
        return slot;
    }

    /** Shows the course on a page whose own load failed (offline), and tells whether attend shows. */
    private static boolean attendShown(Course course, ClassTimeSchedule... slots) {
        // A null array leaves ClassSchedule null, while no arguments give an empty list, so the
        // two cases are tested separately.
        course.ClassSchedule = slots == null ? null : new ArrayList<>(java.util.Arrays.asList(slots));
        CourseDetailActivity page = (CourseDetailActivity) CourseDetailTest.course("1");
        page.setCourseInfo(course);
        boolean attend = page.findViewById(R.id.btn_attend).getVisibility() == View.VISIBLE;
        // Attend and favourite share one spot: exactly one of the two buttons is visible in every
        // case checked.
        assertEquals(attend ? View.GONE : View.VISIBLE, page.findViewById(R.id.btn_collection).getVisibility());
        return attend;
    }

    @Test
    public void attendShowsOnlyWithASlotStartingAfterThisMinute() throws Exception {
        AppRunner.server();
        Course course = fetch("1");
        AppRunner.server().stop();
        assertFalse(attendShown(course, (ClassTimeSchedule[]) null));
        assertFalse(attendShown(course));
        // Both a slot from yesterday and one starting this minute fail the rule, so neither counts
        // as future.
        assertFalse(attendShown(course, slot(-60 * 24), slot(0)));
        // One slot two minutes ahead is enough to show attend, even with a past slot in the list.
        assertTrue(attendShown(course, slot(-60), slot(2)));
    }

    @Test
    public void descriptionsAreWrappedIntoAMobilePage() {
        String page = HtmlUtils.wrapHtml("<p>水彩</p>");
        assertTrue(page.startsWith("<html><head>"));
        assertTrue(page.contains("charset=utf-8"));
        assertTrue(page.contains("width=device-width"));
        assertTrue(page.endsWith("<body><p>水彩</p></body></html>"));
        // loadData takes a data: URL, where '#' and '%' would cut or garble the page
        String empty = HtmlUtils.wrapHtml(null);
        // A null description gives an empty body rather than the word null.
        assertTrue(empty.endsWith("<body></body></html>"));
        assertFalse(empty.contains("#") || empty.contains("%") || empty.contains("null"));
    }
}
