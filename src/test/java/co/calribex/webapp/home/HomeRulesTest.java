/*
 * Checks three home-screen rules: the age check on cached home lists, whether home shows or
 * replaces that cache, and the double back press that exits. The cache is read and written
 * straight through the repository and the shared SQLite helper, with rows keyed by url and timed
 * by a millisecond string in cachetime. Helpers count rows and read cachetime by url, so the tests
 * can check that saves replace a row and do not add one.
 */
package co.calribex.webapp.home;

import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.calribex.webapp.AppRunner;
import co.calribex.webapp.R;
import co.calribex.webapp.common.utils.DatabaseHelper;
import co.calribex.webapp.module.home.presenter.PresenterCallback;
import co.calribex.webapp.module.home.repository.HomeRepositoryImpl;
import co.calribex.webapp.module.home.view.HomeActivity;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    /**
     * A one-item success reply whose course is named "Cached course", so the tests can tell a
     * cached list from a server one.
     */
    private static final String CACHED = "{\"result\":\"success\",\"parameter\":[{\"id\":\"9\",\"dataType\":\"course\",\"sName\":\"Cached course\","
            + "\"dPrice\":\"1\",\"sMallName\":\"m\",\"sPics\":[\"http://localhost/p.png\"]}]}";

    private static HomeRepositoryImpl repository() {
        // Built without a presenter callback; the tests only call its cache methods.
        return new HomeRepositoryImpl((PresenterCallback) null);
    }

    private static DatabaseHelper db() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static String ago(long millis) {
        // Now minus millis as a decimal string. A negative millis gives a time in the future.
        return String.valueOf(System.currentTimeMillis() - millis);
    }

    private static long time(String url) {
        // Expects the row to exist: with none, moveToFirst fails and getString throws.
        try (Cursor c = db().getReadableDatabase().rawQuery("SELECT cachetime FROM cache WHERE url = ?", new String[]{url})) {
            c.moveToFirst();
            return Long.parseLong(c.getString(0));
        }
    }

    private static int rows(String url) {
        try (Cursor c = db().getReadableDatabase().rawQuery("SELECT * FROM cache WHERE url = ?", new String[]{url})) {
            return c.getCount();
        }
    }

    /** A row is stale only when its time is more than 10 hours old; a missing, future or unreadable time is not. */
    @Test
    public void cacheIsStaleAfterTenHours() {
        HomeRepositoryImpl repo = repository();
        assertFalse(repo.hasCache(db(), "main_list"));
        assertFalse(repo.isCacheExpired(db(), "main_list"));
        assertNull(repo.getMainContentCache(db(), "main_list"));
        // Ten hours minus a minute is still fresh.
        repo.saveCache(db(), "main_list", CACHED, ago(10 * HOUR - 60000), false);
        assertTrue(repo.hasCache(db(), "main_list"));
        assertFalse(repo.isCacheExpired(db(), "main_list"));
        assertEquals("Cached course", repo.getMainContentCache(db(), "main_list").get(0).sName);
        // Ten hours plus a minute is stale.
        repo.saveCache(db(), "main_list", CACHED, ago(10 * HOUR + 60000), true);
        assertTrue(repo.isCacheExpired(db(), "main_list"));
        // A time one hour in the future is not stale.
        repo.saveCache(db(), "main_list", CACHED, ago(-HOUR), true);
        assertFalse(repo.isCacheExpired(db(), "main_list"));
        repo.saveCache(db(), "main_list", CACHED, "not-a-time", true);
        assertFalse(repo.isCacheExpired(db(), "main_list"));
        // An empty list saved under naer_list does not count as a cache.
        repo.saveCache(db(), "naer_list", "[]", ago(0), true);
        assertFalse(repo.hasCache(db(), "naer_list"));
        // Four saves under main_list left one row, so a save replaces the row for its url.
        assertEquals(1, rows("main_list"));
    }

    /** Online, a fresh cache is shown without loading; a stale one is replaced from the server, and a refresh rewrites the same row. */
    @Test
    public void homeUsesFreshCacheAndReloadsStaleOne() throws Exception {
        AppRunner.server();
        // One hour old counts as fresh, so home shows it without loading.
        repository().saveCache(db(), "main_list", CACHED, ago(HOUR), false);
        View list = HomeTest.feed(HomeTest.home().get()).findViewById(R.id.rv_home);
        assertTrue(AppRunner.texts(list).contains("Cached course"));

        // At eleven hours the cache is stale. After home reloads, the cached course is gone, and
        // the row holds a fresh time.
        repository().saveCache(db(), "main_list", CACHED, ago(11 * HOUR), true);
        View root = HomeTest.feed(HomeTest.home().get());
        assertFalse(AppRunner.texts(root.findViewById(R.id.rv_home)).contains("Cached course"));
        assertFalse(repository().isCacheExpired(db(), "main_list"));
        assertEquals(1, rows("main_list"));

        db().getWritableDatabase().execSQL("DELETE FROM cache");
        root = HomeTest.feed(HomeTest.home().get());
        PtrFrameLayout ptr = (PtrFrameLayout) root.findViewById(R.id.ptr_main);
        long loaded = time("main_list");
        // The 10 ms wait makes the refresh's cachetime strictly larger than the first load's.
        Thread.sleep(10);
        // Reaches the private mPtrHandler and calls onRefreshBegin directly, which starts a
        // refresh without a pull gesture.
        java.lang.reflect.Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(ptr)).onRefreshBegin(ptr);
        AppRunner.settle(1500);
        assertEquals(1, rows("main_list"));
        assertTrue(time("main_list") > loaded);
        // The refresh also writes one row each for the recommend and nearby lists.
        assertEquals(1, rows("recommend_list"));
        assertEquals(1, rows("naer_list"));
    }

    /** Back presses more than 2 s apart only prompt again; a press within 2 s of the last prompt exits. */
    @Test
    public void backExitsOnlyWithinTwoSeconds() throws Exception {
        AppRunner.server();
        HomeActivity home = HomeTest.home().get();
        // Called once and discarded, so the later checks look only at what the back presses start.
        HomeTest.started();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowToast.reset();
        // 2.1 s passes the 2 s window, so the next press only prompts again.
        Thread.sleep(2100);
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_exit_prompt), ShadowToast.getTextOfLatestToast());
        assertNull(HomeTest.started());
        // Within 2 s of the prompt at the previous press, this press starts an intent with exit
        // set to true.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent exit = HomeTest.started();
        assertTrue(exit.getBooleanExtra("exit", false));
    }
}
