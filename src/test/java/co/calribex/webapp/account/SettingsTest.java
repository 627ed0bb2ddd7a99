/*
 * Checks the settings screen and the screens it opens, under Robolectric, against the stub server.
 * It covers logout through the confirm popup and its result back to home, and the nick, city,
 * notification switch and page links. It also covers About and Terms loading HTML, failing offline
 * and retrying, and the camera scan decoding a QR code from a raw preview frame. Logged-in state
 * comes from `AppRunner.login`, and each settings button is checked by the activity it starts or
 * the toast it shows.
 */
package co.calribex.webapp.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import co.calribex.webapp.AppRunner;
import co.calribex.webapp.R;
import co.calribex.webapp.common.views.SwitchButton;
import co.calribex.webapp.module.about.view.AboutActivity;
import co.calribex.webapp.module.clause.view.ClauseActivity;
import co.calribex.webapp.module.home.view.HomeActivity;
import co.calribex.webapp.module.personal.view.MyselfFragment;
import co.calribex.webapp.module.setting.view.SettingActivity;
import co.calribex.webapp.prefs.SystemPrefs;
import co.calribex.webapp.prefs.UserPrefs;
import co.calribex.zxing.activity.CaptureActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void logoutFromSettingsBringsBackLoginHints() throws Exception {
        AppRunner.server();
        AppRunner.login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.lly_nav_myself).performClick();
        AppRunner.settle(300);
        TextView name = (TextView) home.findViewById(R.id.tv_username);
        // The nick shown is the test account's first name once `AppRunner.login` has run.
        assertEquals("林", name.getText().toString());

        home.getSupportFragmentManager().findFragmentByTag(MyselfFragment.class.getName()).getView()
                .findViewById(R.id.tv_left_title).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(home).getNextStartedActivityForResult();
        // Home opens settings with request code 10; logout answers with result code 10 (205), and
        // that pairing is what home reacts to.
        assertEquals(10, forResult.requestCode);
        SettingActivity setting = (SettingActivity) AppRunner.start(forResult.intent);
        setting.findViewById(R.id.btn_exit).performClick();
        // Exit only opens a confirm popup; nothing is cleared until its confirm view is tapped.
        PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(AppRunner.texts(prompt.getContentView()).contains(setting.getString(R.string.str_exit_hint)));
        prompt.getContentView().findViewById(R.id.tv_prompt_confirm).performClick();
        AppRunner.settle(100);

        assertTrue(setting.isFinishing());
        assertEquals(10, shadowOf(setting).getResultCode());
        assertFalse(UserPrefs.getInstance().getBoolean("user_is_login", false));
        // Hands home the result by hand with null data, as the shadow does not deliver it itself;
        // home then replaces the name with the not-logged-in text.
        shadowOf(home).receiveResult(forResult.intent, 10, null);
        assertEquals(home.getString(R.string.str_nologin), name.getText().toString());
    }

    @Test
    public void settingsShowNickCitySwitchPagesAndScan() throws Exception {
        AppRunner.server();
        AppRunner.login();
        // Written before the activity is built, so the city is already stored when the screen is
        // set up.
        SystemPrefs.getInstance().putString("currentCity", "深圳市");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("林", ((TextView) setting.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("深圳市", ((TextView) setting.findViewById(R.id.tv_city)).getText().toString());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.btn_exit).getVisibility());

        SwitchButton notification = (SwitchButton) setting.findViewById(R.id.sbtn_notification);
        boolean before = SystemPrefs.getInstance().getBoolean("receiveInformation", false);
        notification.performClick();
        // The stored value is read with `before` as its default, so if the tap wrote nothing the
        // read returns `before` and the check fails.
        assertEquals(!before, SystemPrefs.getInstance().getBoolean("receiveInformation", before));

        setting.findViewById(R.id.lly_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        setting.findViewById(R.id.lly_caluse).performClick();
        assertEquals(ClauseActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        setting.findViewById(R.id.lly_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner's answer arrives as the "result" extra under RESULT_OK, and settings shows
        // it in a toast after a fixed prefix.
        shadowOf(setting).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "TICKET-42"));
        assertEquals("扫描结果是：TICKET-42", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutAndTermsShowHtmlOrErrorOffline() throws Exception {
        StubServer server = AppRunner.server();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ClauseActivity clause = Robolectric.buildActivity(ClauseActivity.class).setup().get();
        AppRunner.settle(1500);
        View aboutWeb = about.findViewById(R.id.webview_introduction);
        View clauseWeb = clause.findViewById(R.id.webview_privacy);
        assertEquals(View.VISIBLE, aboutWeb.getVisibility());
        // About must hold markup, Terms more than 20 characters, and the two texts must differ, so
        // each screen loads its own page.
        assertTrue(shadowOf((android.webkit.WebView) aboutWeb).getLastLoadDataWithBaseURL().data.contains("<"));
        assertTrue(shadowOf((android.webkit.WebView) clauseWeb).getLastLoadDataWithBaseURL().data.length() > 20);
        assertFalse(shadowOf((android.webkit.WebView) aboutWeb).getLastLoadDataWithBaseURL().data
                .equals(shadowOf((android.webkit.WebView) clauseWeb).getLastLoadDataWithBaseURL().data));

        server.stop();
        // Fresh instances are built after the stop, so their first request meets a dead server.
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        clause = Robolectric.buildActivity(ClauseActivity.class).setup().get();
        AppRunner.settle(3000);
        assertEquals(View.GONE, about.findViewById(R.id.webview_introduction).getVisibility());
        // A ViewStub leaves the view tree once it is inflated, so a null lookup by the stub's id
        // means the error view was shown.
        assertEquals(null, about.findViewById(R.id.vstub_network_error));
        assertEquals(View.GONE, clause.findViewById(R.id.webview_privacy).getVisibility());
    }

    @Test
    public void aboutAndTermsRetryAfterAnUnreadableReply() throws Exception {
        AppRunner.server();
        AppRunner.unreadableReplies();
        Activity[] screens = {Robolectric.buildActivity(AboutActivity.class).setup().get(),
                Robolectric.buildActivity(ClauseActivity.class).setup().get()};
        int[] webs = {R.id.webview_introduction, R.id.webview_privacy};
        AppRunner.settle(1500);
        // Restarting the server after the unreadable replies means only the retry below can
        // succeed.
        AppRunner.server();
        for (int i = 0; i < screens.length; i++) {
            View web = screens[i].findViewById(webs[i]);
            assertEquals(View.GONE, web.getVisibility());
            ((ViewGroup) web.getParent()).getChildAt(1).performClick();
            AppRunner.settle(1500);
            assertEquals(View.VISIBLE, web.getVisibility());
            assertTrue(shadowOf((android.webkit.WebView) web).getLastLoadDataWithBaseURL().data.contains("<h3>"));
        }
    }

    /** A real NV21 preview frame holding a QR code is decoded and returned; a blank frame is not. */
    @Test
    public void captureDecodesQrFrame() throws Exception {
        // Permission is granted before setup so the activity can open the camera when its surface
        // is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The surface callback is called by hand because no real surface is created under
        // Robolectric.
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.sv_capture)).getHolder());
        Camera.Size size = Camera.open().getParameters().getPreviewSize();
        // An NV21 frame holds width×height luma bytes plus half as many chroma bytes; for a
        // 640×480 preview that is 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xFF);

        // A copy is passed so the array drawn on below is not the one handed over first; an
        // all-white frame must not finish the activity.
        capture.onPreviewFrame(frame.clone(), null);
        assertFalse(capture.isFinishing());

        // Leaves a 20-pixel quiet margin on each side; on 640×480 the code is 440 pixels square,
        // drawn from (20,20) to (459,459).
        int side = Math.min(size.width, size.height) - 40;
        BitMatrix qr = new QRCodeWriter().encode("calribex://ticket/42", BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only the luma plane is written: dark 0x10 for set modules and light 0xF0 for the
                // rest, placed at row y+20, column x+20.
                frame[(y + 20) * size.width + x + 20] = qr.get(x, y) ? (byte) 0x10 : (byte) 0xF0;
            }
        }
        capture.onPreviewFrame(frame, null);
        // A readable code finishes the capture screen with RESULT_OK and the decoded text in the
        // "result" extra.
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("calribex://ticket/42", shadowOf(capture).getResultIntent().getStringExtra("result"));
    }
}
