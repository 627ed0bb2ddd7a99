/*
 * Checks the share panel on three detail screens, each with a different share outcome. Each
 * outcome is forced through ShareSDK's test hook, and the toast and the parameters the platform
 * last received are compared. On the course screen it also checks two more ways to close the
 * panel: dragging it down, and tapping the mask.
 */
package co.calribex.webapp.course;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import co.calribex.webapp.AppRunner;
import co.calribex.webapp.R;
import co.calribex.webapp.common.views.ShareView;
import co.calribex.webapp.module.activity.view.ActyActivity;
import co.calribex.webapp.module.workshop.view.WorkShopActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The share panel of a course, an event and a workshop, and the toast of each outcome. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @After
    public void reset() {
        // Clears the forced share outcome, so a later test does not inherit the last one set here.
        ShareSDK.setShareResultForTest(null);
    }

    /** Opens the panel, shares through one button and returns the platform shared to. */
    private static Platform share(Activity a, int button, String platform, String result) {
        // The panel must be expanded and the mask visible before a platform button is pressed, so
        // the test only ever shares from an open panel.
        ShareView panel = (ShareView) a.findViewById(R.id.mShareView);
        a.findViewById(R.id.tv_share).performClick();
        assertTrue(panel.isExpanded());
        assertEquals(View.VISIBLE, a.findViewById(R.id.view_mask).getVisibility());
        // Set just before the click, so the next share ends in this outcome.
        ShareSDK.setShareResultForTest(result);
        a.findViewById(button).performClick();
        // Gives the share call and its toast 300 ms to finish before the platform is read back.
        AppRunner.settle(300);
        // Looks the platform up again by name, so the parameters read are the ones the share just
        // passed to it.
        return ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), platform);
    }

    /** Draws the screen as the display's frames would, running the views' scroll animations. */
    private static void frames(Activity a) {
        View root = a.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so an unmeasured window still gets a
        // 1 by 1 bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888));
        // computeScroll runs during a draw pass, so a Scroller-driven panel only moves when the
        // tree is drawn; the second pass draws the position that the first one reached.
        root.draw(canvas);
        root.draw(canvas);
    }

    @Test
    public void shareACourseAnEventAndAWorkshop() throws Exception {
        AppRunner.server();
        Activity course = CourseDetailTest.course("1");
        // With the outcome "complete", the course shares to Wechat with its title and first
        // picture.
        Platform wechat = share(course, R.id.btn_share_friends, Wechat.NAME, "complete");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("儿童水彩画启蒙", wechat.getLastShareParams().getTitle());
        assertTrue(wechat.getLastShareParams().getImageUrl().endsWith("/images/pic/course-1-a.png"));
        // once the panel has slid in (frames drawn), dragging it down past half closes it
        AppRunner.settle(1000);
        frames(course);
        ShareView panel = (ShareView) course.findViewById(R.id.mShareView);
        // The panel's first child is the sliding content, and its height sets both the drag
        // distance and the closed offset.
        int height = panel.getChildAt(0).getHeight();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Arguments are down time, event time, action, x, y and meta state. DOWN is at y 5,
            // and MOVE and UP are at 5 + 3/4 of the height. For a height of 400 that is y 305, a
            // 300 px drag, which is past half.
            panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, action == MotionEvent.ACTION_DOWN ? 5 : 5 + height * 3 / 4, 0));
        }
        AppRunner.settle(1000);
        frames(course);
        assertFalse(panel.isExpanded());
        // When closed, the content is scrolled by its full height, so scrollY is the negative
        // height.
        assertEquals(-height, panel.getScrollY());
        // and, open again, tapping the mask closes it
        course.findViewById(R.id.tv_share).performClick();
        // The open animation must run and be drawn before the mask tap, or the tap would land on a
        // panel that is still sliding.
        AppRunner.settle(1000);
        frames(course);
        course.findViewById(R.id.view_mask).performClick();
        assertFalse(((ShareView) course.findViewById(R.id.mShareView)).isExpanded());
        assertEquals(View.GONE, course.findViewById(R.id.view_mask).getVisibility());

        // An event detail is opened by its iEID extra, and its QQ share is forced to "error".
        Activity event = CourseDetailTest.open(ActyActivity.class.getName(), "iEID", "1");
        Platform qq = share(event, R.id.btn_share_qq, QQ.NAME, "error");
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertEquals("亲子手工市集", qq.getLastShareParams().getTitle());

        // A workshop is opened by iMemberId 3, and its Weibo share is forced to "cancel".
        Activity workshop = CourseDetailTest.open(WorkShopActivity.class.getName(), "iMemberId", "3");
        Platform weibo = share(workshop, R.id.btn_share_sina, SinaWeibo.NAME, "cancel");
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
        assertEquals("海豚运动中心", weibo.getLastShareParams().getTitle());
    }
}
