/*
 * Tests the reviews screen: reaching it from the course page, posting through the editor's send
 * action, failure toasts, and paging with LoadMoreListView. rows() and footer() read the list
 * while leaving out or picking its loading footer, and scrollToEnd() feeds the list the scroll
 * callbacks of reaching the bottom. post() and serverWith24Reviews() add reviews directly over
 * HTTP, so paging has enough rows to cross a page boundary. The paging tests show a first page of
 * 20 rows, a second page bringing 25, an empty page ending paging, and a failed page leaving
 * paging open for another try.
 */
package co.calribex.webapp.course;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.calribex.webapp.AppRunner;
import co.calribex.webapp.R;
import co.calribex.webapp.common.views.LoadMoreListView;
import co.calribex.webapp.entity.User;
import co.calribex.webapp.module.evaluation.view.EvaluationActivity;
import co.calribex.webapp.module.login.view.LoginRegistActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reviews page: list, load-more to its end, posting a review. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

    static Activity reviews(String iCID) {
        return CourseDetailTest.open(EvaluationActivity.class.getName(), "iCID", iCID);
    }

    /** Rows of the list without its loading footer. */
    static int rows(Activity a) {
        LoadMoreListView list = (LoadMoreListView) a.findViewById(R.id.lv_evaluation);
        // ListView counts added footers in its wrapped adapter, so the footer is subtracted to
        // count reviews. For example, 21 adapter items with one footer gives 20 rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    static View footer(Activity a) {
        ListAdapter adapter = ((LoadMoreListView) a.findViewById(R.id.lv_evaluation)).getAdapter();
        // The footer is the adapter's last item, and getView returns the footer view itself, so
        // its visibility shows whether a page is loading.
        return adapter.getView(adapter.getCount() - 1, null, null);
    }

    /** The list comes to rest on its last row, as after a fling to the bottom. */
    static void scrollToEnd(Activity a) {
        LoadMoreListView list = (LoadMoreListView) a.findViewById(R.id.lv_evaluation);
        int total = list.getAdapter().getCount();
        // Reports every item as visible from position 0, so the last row is on screen, and then
        // reports the idle state. Together they are the condition the list checks before loading
        // the next page.
        list.onScroll(list, 0, total, total);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static void send(Activity a, String text, float rating) {
        ((RatingBar) a.findViewById(R.id.rb_evaluation)).setRating(rating);
        EditText input = (EditText) a.findViewById(R.id.et_comment);
        input.setText(text);
        // The send action on the editor submits the review, just as the keyboard's send key would.
        // The settle gives the request time to finish.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        AppRunner.settle(1000);
    }

    @Test
    public void readAndPostReviewsFromTheCoursePage() throws Exception {
        AppRunner.server();
        Activity guest = CourseDetailTest.course("1");
        // Opening all reviews needs a member; a guest tap starts the login screen for a result.
        guest.findViewById(R.id.btn_all_comment).performClick();
        assertEquals(LoginRegistActivity.class.getName(),
                shadowOf(guest).getNextStartedActivityForResult().intent.getComponent().getClassName());

        AppRunner.login();
        Activity course = CourseDetailTest.course("1");
        course.findViewById(R.id.btn_all_comment).performClick();
        Intent intent = shadowOf(course).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("iCID"));
        Activity a = AppRunner.start(intent);
        AppRunner.settle(1500);
        assertEquals(2, rows(a));
        assertTrue(AppRunner.texts(a.findViewById(R.id.lv_evaluation)).contains("孩子很喜欢，老师很耐心。"));

        // Empty text is refused with a toast before any request, so the row count stays at 2.
        send(a, "", 3);
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(a));

        send(a, "画得很开心", 3);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // A successful post adds the row locally and clears the input, without reloading the list.
        assertEquals(3, rows(a));
        assertEquals("", ((EditText) a.findViewById(R.id.et_comment)).getText().toString());
        assertTrue(AppRunner.texts(a.findViewById(R.id.lv_evaluation)).contains("画得很开心"));
        // the server has it: a fresh page lists it, and its 3 stars take the course from 4.5 to 4.0
        assertEquals(3, rows(reviews("1")));
        assertEquals(4.0f, ((RatingBar) CourseDetailTest.course("1").findViewById(R.id.rb_evaluation)).getRating(), 0.01f);
    }

    @Test
    public void postingFailures() throws Exception {
        AppRunner.server();
        // not logged in: the server refuses the review
        Activity a = reviews("1");
        send(a, "不错", 4);
        assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(a));
        // After a failed post the text stays in the input, so it can be sent again.
        assertEquals("不错", ((EditText) a.findViewById(R.id.et_comment)).getText().toString());
        AppRunner.login();
        // Now logged in but offline, the post still fails with the same toast.
        AppRunner.server().stop();
        send(a, "不错", 4);
        assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(a));
    }

    /**
     * Adds a review as the given member using its id and token, always with a score of 4, and
     * fails the test unless the reply contains success.
     */
    private static void post(User user, String iCID, String text) throws Exception {
        Request request = new Request.Builder().url(RuntimeEnvironment.getApplication().getString(R.string.server_url) + "/cl_api/api_add_review")
                .post(new FormBody.Builder().add("iMID", user.iMID).add("sToken", user.sToken).add("iCID", iCID)
                        .add("iScore", "4").add("sContent", text).build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.body().string().contains("success"));
        }
    }

    /** A freshly seeded server, logged in, with 24 more reviews of course 3 (25 in all). */
    private static void serverWith24Reviews() throws Exception {
        AppRunner.server();
        User user = AppRunner.login();
        // Each call is a separate request, so the reviews are added one by one with texts ending
        // in 1 to 24.
        for (int i = 1; i <= 24; i++) {
            post(user, "3", "评价" + i);
        }
    }

    @Test
    public void loadMorePagesUntilAnEmptyPage() throws Exception {
        serverWith24Reviews();
        Activity a = reviews("3");
        // The first page holds 20 of the 25 reviews.
        assertEquals(20, rows(a));
        scrollToEnd(a);
        // The footer shows while the next page is being requested.
        assertEquals(View.VISIBLE, footer(a).getVisibility());
        AppRunner.settle(1000);
        // The second page brings the remaining 5 reviews (20 + 5 = 25) and hides the footer again.
        assertEquals(25, rows(a));
        assertEquals(View.GONE, footer(a).getVisibility());
        // The third request returns an empty page, so the count stays at 25.
        scrollToEnd(a);
        AppRunner.settle(1000);
        assertEquals(25, rows(a));
        // after the empty page no more requests are made
        scrollToEnd(a);
        assertEquals(View.GONE, footer(a).getVisibility());

        // a short first page (under 10) never pages; offline paging shows the load error
        Activity few = reviews("1");
        scrollToEnd(few);
        assertEquals(View.GONE, footer(few).getVisibility());
        Activity many = reviews("3");
        // The server is stopped after the first page loaded, so only the paging request fails; the
        // loaded rows stay.
        AppRunner.server().stop();
        scrollToEnd(many);
        AppRunner.settle(1000);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(20, rows(many));
    }

    @Test
    public void postAfterAFailedFirstPageAndRetryAFailedPage() throws Exception {
        AppRunner.server();
        AppRunner.login();
        // Replies are unreadable when the page opens, so its first page fails and the list starts
        // empty.
        AppRunner.unreadableReplies();
        Activity empty = reviews("1");
        // This restarts the server and logs in, so the send below can reach the server.
        serverWith24Reviews();
        send(empty, "画得很开心", 3);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The new review becomes the only row, even though the first page never loaded.
        assertEquals(1, rows(empty));

        Activity a = reviews("3");
        // Here only the paging request gets an unreadable reply; the first page of 20 had already
        // loaded.
        AppRunner.unreadableReplies();
        scrollToEnd(a);
        AppRunner.settle(1000);
        assertEquals(View.GONE, footer(a).getVisibility());
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        serverWith24Reviews();
        // Unlike an empty page, a failed page leaves paging open, so scrolling again loads the
        // rest and reaches 25 rows.
        scrollToEnd(a);
        AppRunner.settle(1000);
        assertEquals(25, rows(a));
    }
}
