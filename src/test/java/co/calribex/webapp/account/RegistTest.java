/*
 * Drives the registration page of the login/register screen end to end against the stub server,
 * once along the success path and once through each refusal. Each test starts
 * `AppRunner.server()`, builds the activity and finds the registration page with `LoginTest.page`.
 * It then types into fields with the two helpers, taps a button, and waits a set span with
 * `AppRunner.settle` before checking the latest toast. The send-code button's text shows the
 * countdown state, and the login page's fields show what registration hands over.
 */
package co.calribex.webapp.account;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import co.calribex.webapp.AppRunner;
import co.calribex.webapp.R;
import co.calribex.webapp.module.login.view.LoginFragment;
import co.calribex.webapp.module.login.view.LoginRegistActivity;
import co.calribex.webapp.module.regist.view.RegistFragment;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegistTest {

    /**
     * Reads an EditText's text on the given page; a view of another type under that id makes the
     * cast throw ClassCastException.
     */
    private static String text(View page, int id) {
        return ((EditText) page.findViewById(id)).getText().toString();
    }

    /**
     * Types into an EditText without any key events, so only what the page reads on a tap is
     * exercised.
     */
    private static void set(View page, int id, String value) {
        ((EditText) page.findViewById(id)).setText(value);
    }

    @Test
    public void registerSendsCodeChecksItAndFillsLogin() throws Exception {
        StubServer server = AppRunner.server();
        LoginRegistActivity activity = Robolectric.buildActivity(LoginRegistActivity.class).setup().get();
        AppRunner.settle(300);
        activity.findViewById(R.id.lly_regist).performClick();
        AppRunner.settle(300);
        View page = LoginTest.page(activity, RegistFragment.class);
        Button send = (Button) page.findViewById(R.id.btn_sendcode);

        set(page, R.id.et_phone, "13912345678");
        // A second tap before the reply sends a second code; one countdown runs.
        send.performClick();
        send.performClick();
        // Both taps are made before this wait, so the single code and single countdown checked
        // below come from two taps.
        AppRunner.settle(800);
        assertEquals(activity.getString(R.string.str_sendcode_hint), ShadowToast.getTextOfLatestToast());
        String shown = send.getText().toString();
        // The button may already have ticked once during the 800 ms wait, so either 60 or 59
        // seconds is accepted.
        assertTrue(shown, shown.equals(String.format(activity.getString(R.string.str_countdown), 60))
                || shown.equals(String.format(activity.getString(R.string.str_countdown), 59)));
        // The code is read back from the stub server, not from the UI, so the test types the one
        // the server will accept.
        String code = server.lastCode("13912345678");
        assertNotNull(code);

        set(page, R.id.et_code, code);
        set(page, R.id.et_pwd, "secret88");
        page.findViewById(R.id.btn_regist).performClick();
        AppRunner.settle(1500);

        // Success resets the button to its idle label at once (69), and the later 1.5 s wait shows
        // no leftover tick brings the countdown back.
        assertEquals(activity.getString(R.string.str_regist_success_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.str_get_code), send.getText().toString());
        AppRunner.settle(1500);
        assertEquals("the countdown stays ended", activity.getString(R.string.str_get_code), send.getText().toString());
        // Page 0 is the login page: registration switches the pager back and prefills account and
        // password there.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.vp_container)).getCurrentItem());
        View login = LoginTest.page(activity, LoginFragment.class);
        assertEquals("13912345678", text(login, R.id.et_account));
        assertEquals("secret88", text(login, R.id.et_pwd));
        assertEquals("", text(page, R.id.et_phone));

        // Logging in with the new credentials finishes the activity, which proves the account was
        // really created.
        LoginTest.login(login, "13912345678", "secret88");
        assertTrue(activity.isFinishing());
    }

    /** A bad phone, a wrong or empty code, a short password, a taken phone, and taps during the countdown. */
    @Test
    public void registerRefusals() throws Exception {
        StubServer server = AppRunner.server();
        ActivityController<LoginRegistActivity> controller = Robolectric.buildActivity(LoginRegistActivity.class).setup();
        LoginRegistActivity activity = controller.get();
        AppRunner.settle(300);
        View page = LoginTest.page(activity, RegistFragment.class);

        set(page, R.id.et_phone, "12345");
        // A five-digit phone is refused before any request, so the toast is checked without
        // waiting.
        page.findViewById(R.id.btn_sendcode).performClick();
        assertEquals(activity.getString(R.string.str_phone_hint), ShadowToast.getTextOfLatestToast());

        set(page, R.id.et_phone, "13800138000");
        page.findViewById(R.id.btn_sendcode).performClick();
        AppRunner.settle(800);
        String code = server.lastCode("13800138000");
        page.findViewById(R.id.btn_sendcode).performClick();
        AppRunner.settle(800);
        assertEquals("no new code while counting down", code, server.lastCode("13800138000"));

        set(page, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        page.findViewById(R.id.btn_regist).performClick();
        AppRunner.settle(1000);
        assertEquals(activity.getString(R.string.str_invalidcode_hint), ShadowToast.getTextOfLatestToast());

        set(page, R.id.et_code, "");
        page.findViewById(R.id.btn_regist).performClick();
        // No wait here: an empty code is refused locally, before any request.
        assertEquals(activity.getString(R.string.str_validcode_hint), ShadowToast.getTextOfLatestToast());

        // A refused password leaves the code good for the next try.
        set(page, R.id.et_code, code);
        set(page, R.id.et_pwd, "abc");
        page.findViewById(R.id.btn_regist).performClick();
        AppRunner.settle(1000);
        // "abc" is too short, and the password rule answers before the code is used up; the next
        // try reuses the same code.
        assertEquals(activity.getString(R.string.str_regist_pwd_length), ShadowToast.getTextOfLatestToast());
        set(page, R.id.et_pwd, "parent456");
        page.findViewById(R.id.btn_regist).performClick();
        AppRunner.settle(1000);
        // "13800138000" is already registered on the stub, so the last refusal is the taken phone,
        // which also fills the login page's account field.
        assertEquals(activity.getString(R.string.str_login_exist_hint), ShadowToast.getTextOfLatestToast());
        assertEquals("13800138000", text(LoginTest.page(activity, LoginFragment.class), R.id.et_account));

        // Leaving during the countdown ends it: its last tick (here a second away) reaches no
        // detached page.
        Field countdown = RegistFragment.class.getDeclaredField("countdown");
        countdown.setAccessible(true);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RegistFragment) {
                countdown.setInt(f, 1);
            }
        }
        // Nothing is asserted after this; the test passes if the tick left over from setting the
        // count to 1 fires within the 2.5 s wait without throwing.
        controller.pause().stop().destroy();
        AppRunner.settle(2500);
    }
}
