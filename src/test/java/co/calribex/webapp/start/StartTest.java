/*
 * Robolectric tests of the first start and of the later ones. Each test opens the app the way a
 * launcher would, advances time with AppRunner.settle, and then reads the intents the app has
 * started from the Robolectric application shadow. coldStartWaitsThenOpensGuide times the splash
 * screen. guidePagesEnterHomeAndShowOnce walks the guide and then checks that a second launch goes
 * straight to home.
 */
package co.calribex.webapp.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.calribex.webapp.AppRunner;
import co.calribex.webapp.CalriBexApplication;
import co.calribex.webapp.R;
import co.calribex.webapp.module.guide.GuideActivity;
import co.calribex.webapp.module.home.view.HomeActivity;
import co.calribex.webapp.module.splash.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Starts whatever activity the manifest registers as the launcher entry, not a named class, so
     * the first test's SplashActivity check also covers the manifest.
     */
    private static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return AppRunner.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The application object is made, the splash waits app_startup_interval, then the guide opens on a first run. */
    @Test
    public void coldStartWaitsThenOpensGuide() throws Exception {
        AppRunner.server();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CalriBexApplication);
        assertSame(app, CalriBexApplication.getInstance());
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        int interval = app.getResources().getInteger(R.integer.app_startup_interval);
        // The two settles straddle the interval: the first stops 300 short of it, and the next 400
        // carries time 100 past it.
        AppRunner.settle(interval - 300);
        // peekNextStartedActivity reads the queue without consuming it, so null here means nothing
        // has been started yet.
        assertNull(shadowOf(app).peekNextStartedActivity());
        AppRunner.settle(400);
        Intent next = shadowOf(app).peekNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Three pages with dots, btn_enter on page 3 opens home, and the next start skips the guide. */
    @Test
    public void guidePagesEnterHomeAndShowOnce() throws Exception {
        AppRunner.server();
        Application app = RuntimeEnvironment.getApplication();
        launch();
        // Assumes app_startup_interval fits within 2500, so the guide is already open after this
        // settle.
        AppRunner.settle(2500);
        Activity guide = AppRunner.next();
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_welcome);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.lly_point);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // The current page's dot is the disabled one, so on page 0 only dot 0 is off.
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());
        pager.setCurrentItem(1);
        AppRunner.settle(500);
        pager.setCurrentItem(2);
        AppRunner.settle(500);
        assertTrue(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(2).isEnabled());
        guide.findViewById(R.id.btn_enter).performClick();
        // getNextStartedActivity removes the intent it returns, so the check at the second launch
        // sees only what that launch starts.
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        launch();
        AppRunner.settle(2500);
        // Home instead of the guide shows that entering home from page 3 recorded the guide as
        // seen.
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
