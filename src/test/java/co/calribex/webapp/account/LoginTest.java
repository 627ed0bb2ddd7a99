/*
 * Robolectric tests of the login screen against the replacement server. page finds the view of a
 * LoginRegistActivity fragment, and login fills its two fields, taps login and gives the server
 * time to answer. The tests check an account login started from the me tab, a QQ platform login, a
 * retry after an unreadable reply, and local and server refusals before an email login. They look
 * at the result code, the toasts, UserPrefs, the JPush alias and the me tab's name text.
 */
package co.calribex.webapp.account;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import co.calribex.webapp.AppRunner;
import co.calribex.webapp.R;
import co.calribex.webapp.module.home.view.HomeActivity;
import co.calribex.webapp.module.login.view.LoginFragment;
import co.calribex.webapp.module.login.view.LoginRegistActivity;
import co.calribex.webapp.prefs.UserPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Returns the view of the first fragment of that type in the activity, or throws
     * AssertionError so a missing page fails the test at once.
     */
    static View page(LoginRegistActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * After the click it runs the looper for 1500 ms, so the server reply and its callbacks land
     * before the caller asserts.
     */
    static void login(View page, String account, String pwd) {
        ((EditText) page.findViewById(R.id.et_account)).setText(account);
        ((EditText) page.findViewById(R.id.et_pwd)).setText(pwd);
        page.findViewById(R.id.btn_login).performClick();
        AppRunner.settle(1500);
    }

    @Test
    public void loginFromMeTabSavesMemberAndRefreshesTab() throws Exception {
        AppRunner.server();
        // The tab's name TextView shows the not-logged-in text here, and the test checks the same
        // view again after login to see it refreshed.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.lly_nav_myself).performClick();
        AppRunner.settle(300);
        TextView name = (TextView) home.findViewById(R.id.tv_username);
        assertEquals(home.getString(R.string.str_nologin), name.getText().toString());
        home.findViewById(R.id.tv_right_first_title).performClick();
        // The title tap starts the login screen for result, and AppRunner.start builds it from
        // that intent as the system would.
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        LoginRegistActivity activity = (LoginRegistActivity) AppRunner.start(started);
        AppRunner.settle(300);

        login(page(activity, LoginFragment.class), "13800138000", "parent123");

        // On success the screen finishes with result code 1 and the member's phone is stored under
        // sPhone.
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(UserPrefs.getInstance().getBoolean("user_is_login", false));
        assertEquals("13800138000", UserPrefs.getInstance().getString("sPhone"));
        assertEquals("1", JPushInterface.getAliasForTest());
        assertEquals("林", name.getText().toString());
    }

    @Test
    public void thirdPartyLoginCreatesMemberThroughPlatform() throws Exception {
        AppRunner.server();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.lly_nav_myself).performClick();
        AppRunner.settle(300);
        // This screen is built directly, not started from the me tab, so a refresh of the tab
        // can't come from an activity result.
        LoginRegistActivity activity = Robolectric.buildActivity(LoginRegistActivity.class).setup().get();
        AppRunner.settle(300);
        View page = page(activity, LoginFragment.class);

        ((RadioButton) page.findViewById(R.id.rbtn_qq)).setChecked(true);
        // Checking the QQ radio starts the platform login, and 1500 ms lets its server call
        // finish.
        AppRunner.settle(1500);

        assertTrue(activity.isFinishing());
        // The me tab reloads on the login event and already finds the member stored.
        assertEquals(home.getString(R.string.str_nosetting), ((TextView) home.findViewById(R.id.tv_username)).getText().toString());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.str_login_success), ShadowToast.getTextOfLatestToast());
        // The loginType value tells this login apart from the app login stored in the email case
        // below.
        assertEquals("thirdParty", UserPrefs.getInstance().getString("loginType"));
        String mid = UserPrefs.getInstance().getString("iMID");
        // The JPush alias must equal the stored member id, and that id must not be empty.
        assertEquals(mid, JPushInterface.getAliasForTest());
        assertFalse(mid.isEmpty());
    }

    /** A platform login whose reply can't be read ends with a message, and the platform can be tapped again. */
    @Test
    public void failedThirdPartyLoginCanBeRetried() throws Exception {
        AppRunner.server();
        LoginRegistActivity activity = Robolectric.buildActivity(LoginRegistActivity.class).setup().get();
        AppRunner.settle(300);
        View page = page(activity, LoginFragment.class);
        RadioButton qq = (RadioButton) page.findViewById(R.id.rbtn_qq);

        // Replies turn unreadable before the tap, so the platform login's server call gets an HTML
        // body instead of its reply.
        AppRunner.unreadableReplies();
        qq.setChecked(true);
        AppRunner.settle(1500);
        assertEquals(activity.getString(R.string.str_login_error), ShadowToast.getTextOfLatestToast());
        // The loading overlay must be hidden and the screen left open so the user can try again.
        assertEquals(View.GONE, page.findViewById(R.id.lly_loading).getVisibility());
        assertFalse(activity.isFinishing());

        // A fresh server brings readable replies back. Checking the same radio again must start a
        // second login, and this one finishes the screen.
        AppRunner.server();
        qq.setChecked(true);
        AppRunner.settle(1500);
        assertTrue(activity.isFinishing());
    }

    /** Empty fields, wrong password, stopped member, and an email account (sent as sEmail). */
    @Test
    public void loginRefusalsAndEmailAccount() throws Exception {
        AppRunner.server();
        LoginRegistActivity activity = Robolectric.buildActivity(LoginRegistActivity.class).setup().get();
        AppRunner.settle(300);
        View page = page(activity, LoginFragment.class);

        // An empty account is refused before any request, with the account message.
        login(page, "", "parent123");
        assertEquals(activity.getString(R.string.str_login_account_error), ShadowToast.getTextOfLatestToast());
        // A password of a single space counts as missing.
        login(page, "13800138000", " ");
        assertEquals(activity.getString(R.string.str_login_pwd_error), ShadowToast.getTextOfLatestToast());
        // A wrong password and a stopped member are refused by the server, each with its own
        // message.
        login(page, "13800138000", "wrong-pass");
        assertEquals(activity.getString(R.string.str_notmatch_error), ShadowToast.getTextOfLatestToast());
        login(page, "13700137000", "stopped123");
        assertEquals(activity.getString(R.string.str_disable_error), ShadowToast.getTextOfLatestToast());
        // None of the four attempts logs in: the screen stays open and the login flag stays false.
        assertFalse(activity.isFinishing());
        assertFalse(UserPrefs.getInstance().getBoolean("user_is_login", false));

        // A reply that can't be read ends the loading as a network failure does.
        AppRunner.unreadableReplies();
        // Only the hidden loading overlay is checked for this attempt.
        login(page, "13800138000", "parent123");
        assertEquals(View.GONE, page.findViewById(R.id.lly_loading).getVisibility());
        // Readable replies return before the email login.
        AppRunner.server();

        // An account containing @ logs in through the same form, finishes the screen and is stored
        // under email.
        login(page, "parent@example.com", "parent123");
        assertTrue(activity.isFinishing());
        assertEquals("parent@example.com", UserPrefs.getInstance().getString("email"));
        assertEquals("app", UserPrefs.getInstance().getString("loginType"));
    }
}
