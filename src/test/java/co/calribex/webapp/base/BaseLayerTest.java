/*
 * Tests the base layer against the stub server under Robolectric. One test starts every activity
 * in the manifest with the extras it needs and collects title mismatches and crashes. Another test
 * drives the About screen from network error to retry. Two more check that order requests carry
 * member credentials only after login, and that clearing user prefs leaves system prefs alone.
 * `post` talks to the stub directly, to build test data or to read a raw reply next to what the
 * app's model reported.
 */
package co.calribex.webapp.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import co.calribex.webapp.AppRunner;
import co.calribex.webapp.R;
import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.entity.BigTag;
import co.calribex.webapp.entity.Inbox;
import co.calribex.webapp.entity.OrderDetail;
import co.calribex.webapp.entity.Ticket;
import co.calribex.webapp.entity.json.CourseJson;
import co.calribex.webapp.entity.json.JsonBaseModel;
import co.calribex.webapp.module.about.view.AboutActivity;
import co.calribex.webapp.module.order.model.OrderModelImpl;
import co.calribex.webapp.module.order.presenter.OrderCallback;
import co.calribex.webapp.prefs.SystemPrefs;
import co.calribex.webapp.prefs.UserPrefs;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The base layer: screens start, BaseModel reaches the server and back, errors and retry, member
 * credentials, and what logout clears.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {

    @After
    public void closeScreens() {
        // Closes what `AppRunner.start` opened, so screens started in one test do not stay open
        // into the next.
        AppRunner.closeStarted();
    }

    /**
     * Sends a synchronous form POST to `server_url + "/cl_api/" + api` and returns the body text.
     * `kv` alternates names and values, so an odd count throws at `kv[i + 1]`.
     */
    private static String post(String api, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request request = new Request.Builder().post(form.build())
                .url(RuntimeEnvironment.getApplication().getString(R.string.server_url) + "/cl_api/" + api).build();
        // try-with-resources closes the response after its body has been read as a string.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals `text`, returning null if there
     * is none. contentEquals compares a styled CharSequence by its characters.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void everyManifestActivityStartsWithItsTitle() throws Exception {
        AppRunner.server();
        AppRunner.login();
        Application app = RuntimeEnvironment.getApplication();
        BigTag tag = new BigTag();
        tag.iID = "1";
        tag.sTag = "艺术";
        Inbox inbox = new Inbox();
        inbox.iOtherMID = "2";
        inbox.sShopName = "彩虹画室";
        // Extras for the activities that need arguments to start; any activity not listed is
        // started with an empty Intent (440).
        Map<String, Intent> extras = new HashMap<>();
        extras.put("ActyActivity", new Intent().putExtra("iEID", "1"));
        extras.put("CourseDetailActivity", new Intent().putExtra("iCID", "1"));
        extras.put("WorkShopActivity", new Intent().putExtra("iMemberId", "2"));
        extras.put("PhotoImageActivity", new Intent().putExtra("currentItem", 0)
                .putStringArrayListExtra("imageUrls", new ArrayList<>(Arrays.asList(app.getString(R.string.server_url) + "/images/pic/course-1-a"))));
        extras.put("CategoryCotentActivity", new Intent().putExtra("category", tag));
        extras.put("ChatActivity", new Intent().putExtra("inbox", inbox));
        extras.put("TopicActivitty", new Intent().putExtra("topicName", "艺术季").putExtra("iTID", "1"));
        extras.put("MapActivity", new Intent().putExtra("address", "海岸城").putExtra("plat", "22.518")
                .putExtra("plng", "113.935").putExtra("title", "海岸城"));
        extras.put("EvaluationActivity", new Intent().putExtra("iCID", "1"));
        // The course is fetched from the stub's course-detail reply and parsed before any screen
        // starts, so PaymentActivity gets the same object the app would pass.
        extras.put("PaymentActivity", new Intent().putExtra("course",
                GsonUtils.fromJson(post("api_load_course_detail", "iCID", "1"), CourseJson.class).parameter));
        extras.put("PaymentResultActivity", new Intent().putExtra("payResult", true).putExtra("totalPrice", "240.00"));
        extras.put("UpdateInfoActivity", new Intent().putExtra("updateType", "sFirstName").putExtra("updateContent", "林"));
        // Expected tv_title text per activity; activities without an entry are only checked for
        // starting without error.
        Map<String, String> titles = new HashMap<>();
        titles.put("AboutActivity", app.getString(R.string.str_about));
        titles.put("ClauseActivity", app.getString(R.string.str_caluse));
        titles.put("CategoryCotentActivity", "艺术");
        titles.put("ChatActivity", "彩虹画室");
        titles.put("InBoxActivity", app.getString(R.string.str_message));
        titles.put("ChoicActivity", app.getString(R.string.str_choic));
        titles.put("TopicActivitty", "艺术季");
        titles.put("WeekTopicActivity", app.getString(R.string.str_week_topic));
        titles.put("MapActivity", "海岸城");
        titles.put("SurroundingMapActivity", app.getString(R.string.str_nearby));
        titles.put("EvaluationActivity", app.getString(R.string.str_evaluation));
        titles.put("PaymentActivity", app.getString(R.string.str_pay));
        titles.put("PaymentResultActivity", app.getString(R.string.payresult_pay_result));
        titles.put("MySelfActivity", app.getString(R.string.str_personal_info));
        titles.put("UpdateInfoActivity", app.getString(R.string.str_nick));
        titles.put("SettingActivity", app.getString(R.string.str_setting));

        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // A lower bound on the manifest's activities, so a manifest read that comes back short
        // fails here, not silently.
        assertTrue(activities.length >= 27);
        List<String> failures = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // The name after the last dot keys both maps, e.g.
            // "co.calribex.webapp.module.about.view.AboutActivity" gives "AboutActivity".
            String simple = info.name.substring(info.name.lastIndexOf('.') + 1);
            Intent intent = extras.containsKey(simple) ? extras.get(simple) : new Intent();
            intent.setClassName(app, info.name);
            // Throwable is caught so one crashing screen is recorded and the loop goes on; all
            // failures are reported together at 461.
            try {
                Activity activity = AppRunner.start(intent);
                AppRunner.settle(300);
                String title = titles.get(simple);
                if (title != null) {
                    TextView titleView = (TextView) activity.findViewById(R.id.tv_title);
                    // A title counts only if the view exists, is shown and matches; the failure
                    // line records what it showed instead.
                    if (titleView == null || !titleView.isShown() || !title.contentEquals(titleView.getText())) {
                        failures.add(simple + " title " + (titleView == null ? null : titleView.getText()));
                    }
                }
                if (simple.equals("HomeActivity")) {
                    // The update check finds no newer version: no dialog, the home screen stays.
                    assertNull(ShadowDialog.getLatestDialog());
                    assertFalse(activity.isFinishing());
                }
            } catch (Throwable e) {
                failures.add(simple + " " + e);
            }
        }
        assertTrue(failures.toString(), failures.isEmpty());
    }

    @Test
    public void aboutLoadsThroughModelAndRetriesAfterNetworkError() throws Exception {
        // The server is started and then stopped, so the screen's request fails in transport.
        AppRunner.server().stop();
        AboutActivity about = (AboutActivity) AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        AppRunner.settle(1500);
        View web = about.findViewById(R.id.webview_introduction);
        assertEquals(View.GONE, web.getVisibility());
        // The parent of the network-error text is taken as the clickable error view.
        View error = (View) findText(about.getWindow().getDecorView(), about.getString(R.string.core_network_error)).getParent();
        assertTrue(error.isShown());

        AppRunner.server();
        error.performClick();
        AppRunner.settle(1500);
        assertEquals(View.VISIBLE, web.getVisibility());
        // After a good reply the WebView is shown and the error view is hidden again.
        assertFalse(error.isShown());
        String html = shadowOf((android.webkit.WebView) web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("我们帮助家长发现身边的儿童课程与亲子活动"));
    }

    @Test
    public void memberFlagSendsCredentials() throws Exception {
        AppRunner.server();
        final List<Object> got = new ArrayList<>();
        // Records only the list, detail and error callbacks into `got`; a null list is stored as
        // "null" so it can be told apart from no call.
        OrderCallback callback = new OrderCallback() {
            public void onOrderDetailLoaded(OrderDetail orderDetail) { got.add(orderDetail); }
            public void onOrdersLoaded(List<Ticket> orders) { got.add(orders == null ? "null" : orders); }
            public void onOrdersError() { got.add("error"); }
            public void onOrdersRefreshed(List<Ticket> refreshList) { }
            public void onRefreshError() { }
            public void onMoreOrdersLoaded(List<Ticket> moreOrders) { }
            public void onLoadMoreError() { }
            public void onOrderDetailError() { got.add("error"); }
        };
        // Not logged in: the server refuses with invalid_token (no list in the envelope).
        new OrderModelImpl(callback).loadOrders("1", "20");
        AppRunner.settle(1000);
        // Exactly one callback: onOrdersLoaded with null, and no error call, even though the
        // server refused.
        assertEquals(Arrays.asList((Object) "null"), got);
        // Posting the same API directly with no credentials shows the raw status the model turned
        // into that null list.
        JsonBaseModel refused = GsonUtils.fromJson(post("api_load_member_order_list", "iPage", "1"), JsonBaseModel.class);
        assertEquals("invalid_token", refused.status_id);

        got.clear();
        AppRunner.login();
        new OrderModelImpl(callback).loadOrders("1", "20");
        AppRunner.settle(1000);
        assertEquals(1, got.size());
        // After login one callback arrives, carrying a one-order list from the stub.
        assertEquals(1, ((List<?>) got.get(0)).size());

        // Transport failure goes to onError.
        got.clear();
        AppRunner.server().stop();
        new OrderModelImpl(callback).loadOrders("1", "20");
        AppRunner.settle(1500);
        // Exactly one "error" entry and no list callback when the server cannot be reached.
        assertEquals(Arrays.asList((Object) "error"), got);
    }

    @Test
    public void logoutClearLeavesSystemPrefs() {
        SystemPrefs.getInstance().putString("entered", "entered");
        SystemPrefs.getInstance().putString("currentCity", "广州");
        UserPrefs.getInstance().putBoolean("user_is_login", true);
        UserPrefs.getInstance().putString("sToken", "t");
        UserPrefs.getInstance().clear();
        assertFalse(UserPrefs.getInstance().getBoolean("user_is_login", false));
        // A removed string key reads back as "", as asserted here.
        assertEquals("", UserPrefs.getInstance().getString("sToken"));
        assertEquals("entered", SystemPrefs.getInstance().getString("entered"));
        assertEquals("广州", SystemPrefs.getInstance().getString("currentCity"));
    }
}
