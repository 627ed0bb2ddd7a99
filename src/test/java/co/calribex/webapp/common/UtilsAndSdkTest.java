/*
 * Checks rules of the app's helpers: date formats and parsing, sums of doubles, phone and empty
 * checks, image blur size, the crop directory and the parsing of payment result strings. It also
 * checks the app's side of hand-offs with outside SDKs: the pay entry activity, a push
 * notification that opens chat, the guide pager's GIFs and the Glide module declared in the
 * manifest. Only the pay test registers this object with EventBus, and it unregisters in finally.
 */
package co.calribex.webapp.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import co.calribex.webapp.AppRunner;
import co.calribex.webapp.R;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.DateUtils;
import co.calribex.webapp.common.utils.DoubleUtils;
import co.calribex.webapp.common.utils.FileUtils;
import co.calribex.webapp.common.utils.ImageBlurUtils;
import co.calribex.webapp.common.utils.StringUtils;
import co.calribex.webapp.common.utils.alipay.PayResult;
import co.calribex.webapp.common.utils.glideUtil.MyGlideModule;
import co.calribex.webapp.entity.eventbus.MessageEvent;
import co.calribex.webapp.module.chat.view.ChatActivity;
import co.calribex.webapp.module.guide.GuideActivity;
import co.calribex.webapp.wxapi.WXPayEntryActivity;
import pl.droidsonroids.gif.GifImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the utilities the screens rely on, and the app side of the outside SDKs' hand-offs.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsAndSdkTest {

    /**
     * onEvent fills this list while the object is registered; JUnit makes a new instance for each
     * test, so each test starts with an empty list.
     */
    private final List<MessageEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    @Test
    public void dateAndNumberRules() {
        Calendar c = Calendar.getInstance();
        // clear zeroes every field not set below, so no stray milliseconds reach the comparisons.
        c.clear();
        c.set(2024, Calendar.MARCH, 9, 14, 5, 30);
        assertEquals("2024-03-09 14:05:30", DateUtils.formatDate(c.getTime()));
        assertEquals("2024-03-09 14:05", DateUtils.formatDateTime(c.getTime()));
        assertEquals("2024.03.09", DateUtils.formatDotDate(c.getTime()));
        // Schedule times come with seconds; they are read to the minute and compare with "now".
        assertEquals("2024-03-09 14:05", DateUtils.formatDateTime(DateUtils.parseDateTime("2024-03-09 14:05:59")));
        // 14:05:30 formatted to the minute reads back as 14:05:00, which is before 14:06:00.
        assertTrue(DateUtils.parseDateTime("2024-03-09 14:06:00").after(DateUtils.parseDateTime(DateUtils.formatDateTime(c.getTime()))));
        // Text that cannot be parsed and null both give null instead of throwing.
        assertNull(DateUtils.parseDateTime("soon"));
        assertNull(DateUtils.parseDateTime(null));
        CalendarDay day = DateUtils.parseDate("2024-03-09");
        assertEquals(2024, day.getYear());
        // The month compares equal to Calendar.MARCH, so it counts from zero as Calendar's months
        // do.
        assertEquals(Calendar.MARCH, day.getMonth());
        assertEquals(9, day.getDay());
        assertNull(DateUtils.parseDate(""));
        String[] names = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.weekday_names);
        assertEquals(7, names.length);
        // Weekday constants run from SUNDAY (1) to SATURDAY (7) and map onto array positions 0 to
        // 6.
        assertEquals(names[0], DateUtils.getWeekdayName(Calendar.SUNDAY));
        assertEquals(names[6], DateUtils.getWeekdayName(Calendar.SATURDAY));

        // A delta of 0 demands exact results: plain double addition gives 0.30000000000000004 for
        // 0.1 + 0.2, so passing shows that add removes that error, also across chained sums.
        assertEquals(0.3, DoubleUtils.add(0.1, 0.2), 0);
        assertEquals(360.3, DoubleUtils.add(DoubleUtils.add(120.1, 120.1), 120.1), 0);

        // Phone accounts versus e-mail accounts, and the empty checks the screens branch on.
        assertTrue(CheckUtils.isPhoneNumber("13800138000"));
        // A leading 2 is rejected, and so is a number one digit short; the accepted form here has
        // eleven digits and starts with 1.
        assertFalse(CheckUtils.isPhoneNumber("23800138000"));
        assertFalse(CheckUtils.isPhoneNumber("1380013800"));
        assertFalse(StringUtils.isPhoneNumber("parent@example.com"));
        assertFalse(StringUtils.isPhoneNumber(null));
        assertTrue(CheckUtils.isEmpty(""));
        // A single space does not count as empty, so the check does not trim.
        assertFalse(CheckUtils.isEmpty(" "));
        // An empty Bundle counts as empty, so isNotEmpty returns false.
        assertFalse(CheckUtils.isNotEmpty(new android.os.Bundle()));
    }

    @Test
    public void blurSizeAndCropDir() {
        Bitmap source = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xff336699);
        ImageView target = new ImageView(RuntimeEnvironment.getApplication());
        ImageBlurUtils.setBlurredImage(source, target);
        Bitmap blurred = ((BitmapDrawable) target.getDrawable()).getBitmap();
        // 160x90 shrinks to 20x11, one eighth on each side: 90 / 8 = 11.25, rounded down to 11.
        assertEquals(20, blurred.getWidth());
        assertEquals(11, blurred.getHeight());
        // The source bitmap is not recycled, so callers can keep using it.
        assertFalse(source.isRecycled());

        String crop = FileUtils.getCropDir();
        // The crop directory lies under the storage directory and exists as a directory once
        // getCropDir has returned.
        assertTrue(crop, crop.startsWith(FileUtils.getStorageDir()) && crop.endsWith("CalriBex/crop/"));
        assertTrue(new File(crop).isDirectory());
    }

    @Test
    public void alipayResultParsing() {
        // The result value contains ';', '=' and nested braces, yet the status still reads 9000;
        // the second string shows that field order does not matter.
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={partner=\"2088\"&sign={a;b=}&success=\"true\"}");
        assertEquals("9000", paid.getResultStatus());
        PayResult cancelled = new PayResult("result={};resultStatus={6001};memo={用户取消}");
        assertEquals("6001", cancelled.getResultCode());
        // Null input and input without any fields both give a null status instead of throwing.
        assertNull(new PayResult(null).getResultStatus());
        assertNull(new PayResult("garbage").getResultStatus());
    }

    @Test
    public void guidePagesShowGifs() {
        Activity guide = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_welcome);
        int[] ids = {R.id.gifv_first, R.id.gifv_second, R.id.gifv_third};
        int[] gifs = {R.drawable.guide01, R.drawable.guide02, R.drawable.guide03};
        for (int i = 0; i < 3; i++) {
            // Switching pages without smooth scrolling binds each page, so its GIF view is
            // attached and can be found through the activity.
            pager.setCurrentItem(i, false);
            AppRunner.settle(100);
            GifImageView gif = (GifImageView) guide.findViewById(ids[i]);
            assertNotNull(gif.getDrawable());
            // The shadow records the drawable resource the GIF drawable was created from.
            assertEquals(gifs[i], shadowOf(gif.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void wechatPayEntryPostsResult() {
        Application app = RuntimeEnvironment.getApplication();
        PayReq req = new PayReq();
        req.prepayId = "wx-prepay-1";
        // The SDK's test hook sets the error code the pay response carries; finally sets it back
        // to ERR_USER_CANCEL for later tests.
        WXAPIFactory.setPayErrCodeForTest(BaseResp.ErrCode.ERR_OK);
        EventBus.getDefault().register(this);
        try {
            // Sending the request starts WXPayEntryActivity, which finishes itself after posting
            // one WX_PAY MessageEvent that carries the PayResp with the request's prepayId.
            WXAPIFactory.createWXAPI(app, app.getString(R.string.wechat_appid)).sendReq(req);
            Activity entry = AppRunner.next();
            assertTrue(entry instanceof WXPayEntryActivity);
            assertTrue(entry.isFinishing());
            assertEquals(1, events.size());
            assertEquals("WX_PAY", events.get(0).eventType);
            PayResp resp = (PayResp) events.get(0).eventData;
            assertEquals(BaseResp.ErrCode.ERR_OK, resp.errCode);
            assertEquals("wx-prepay-1", resp.prepayId);
        } finally {
            EventBus.getDefault().unregister(this);
            WXAPIFactory.setPayErrCodeForTest(BaseResp.ErrCode.ERR_USER_CANCEL);
        }
    }

    @Test
    public void pushOpensChatWithExtras() throws Exception {
        AppRunner.server();
        AppRunner.login();
        Application app = RuntimeEnvironment.getApplication();
        // The notification extras are JSON, and iOtherName becomes the chat screen's title.
        JPushInterface.openNotification(app, "{\"iOtherMID\":\"2\",\"iOtherName\":\"彩虹画室\"}");
        AppRunner.settle(100);
        // peekNextStartedActivity leaves the intent queued, so AppRunner.next below can still
        // start it.
        Intent started = shadowOf(app).peekNextStartedActivity();
        assertNotNull(started);
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        Activity chat = AppRunner.next();
        AppRunner.settle(1000);
        assertEquals("彩虹画室", ((android.widget.TextView) chat.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void glideModuleFromManifest() {
        Application app = RuntimeEnvironment.getApplication();
        boolean found = false;
        // ManifestParser reads the Glide modules declared in the app's manifest, and found turns
        // true if any of them is MyGlideModule.
        for (GlideModule module : new ManifestParser(app).parse()) {
            found |= module instanceof MyGlideModule;
        }
        assertTrue(found);
        assertNotNull(Glide.get(app));
    }
}
