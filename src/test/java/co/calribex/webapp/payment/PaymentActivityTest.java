/*
 * Robolectric tests that reach the booking screen from course 1's detail page and then drive it.
 * They check the calendar, seat counter, per-slot rows and totals against the slots in the course
 * passed to that screen. They also cover the Alipay and WeChat paths, with answers set through
 * PayTask.setResultForTest and WXAPIFactory.setPayErrCodeForTest. Those answers are static, so the
 * @After method puts them back to a null Alipay result and a WeChat user cancel. Each pay test
 * relies on that default to see the cancel toast before it sets a success or failure answer.
 */
package co.calribex.webapp.payment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import co.calribex.webapp.AppRunner;
import co.calribex.webapp.R;
import co.calribex.webapp.entity.ClassTimeSchedule;
import co.calribex.webapp.entity.Course;
import co.calribex.webapp.module.course.view.CourseDetailActivity;
import co.calribex.webapp.module.payment.view.PaymentActivity;
import co.calribex.webapp.module.payment.view.PaymentResultActivity;
import co.calribex.webapp.wxapi.WXPayEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Booking and paying through Alipay and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    /**
     * Runs after every test because the pay answers and started activities would otherwise carry
     * over into the next test.
     */
    @After
    public void resetPayAnswers() {
        // A null Alipay result and ERR_USER_CANCEL are the unpaid defaults the first pay step of
        // each pay test expects.
        PayTask.setResultForTest(null);
        WXAPIFactory.setPayErrCodeForTest(BaseResp.ErrCode.ERR_USER_CANCEL);
        AppRunner.closeStarted();
    }

    /** Logs in, opens course 1's detail and taps "attend", as the app reaches the booking screen. */
    private static Activity openBooking() throws Exception {
        // The server and login come first so the detail page can load course 1.
        AppRunner.server();
        AppRunner.login();
        Activity detail = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class)
                .putExtra("iCID", "1"));
        // Waits long enough for the detail data before clicking attend; the booking screen is the
        // next activity started.
        AppRunner.settle(3000);
        detail.findViewById(R.id.btn_attend).performClick();
        Activity pay = AppRunner.next();
        assertTrue(pay instanceof PaymentActivity);
        AppRunner.settle(300);
        return pay;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Future slots of the course grouped by "yyyy-MM-dd", in course order. */
    private static TreeMap<String, ArrayList<ClassTimeSchedule>> slotDays(Course course) {
        // A TreeMap keyed by the first ten characters ("2030-01-05 09:00:00" gives "2030-01-05")
        // sorts days chronologically, so firstKey is the earliest slot day; within a day the list
        // keeps the course's order.
        TreeMap<String, ArrayList<ClassTimeSchedule>> days = new TreeMap<>();
        for (ClassTimeSchedule s : course.ClassSchedule) {
            days.computeIfAbsent(s.sTimeStart.substring(0, 10), k -> new ArrayList<>()).add(s);
        }
        return days;
    }

    private static void enabledDays(View v, Set<Integer> out) {
        // Only enabled, visible day cells count, and their text is read as the day number; the
        // recursion walks every ViewGroup below the calendar.
        if (v instanceof CheckedTextView && v.isEnabled() && v.getVisibility() == View.VISIBLE) {
            out.add(Integer.valueOf(((TextView) v).getText().toString()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                enabledDays(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void bookingShowsSlotMonthsSeatsRowsAndTotal() throws Exception {
        Activity pay = openBooking();
        Course course = (Course) pay.getIntent().getSerializableExtra("course");
        TreeMap<String, ArrayList<ClassTimeSchedule>> days = slotDays(course);
        String first = days.firstKey(), last = days.lastKey();

        MaterialCalendarView calendar = pay.findViewById(R.id.calendarView);
        CalendarDay min = calendar.getMinimumDate(), max = calendar.getMaximumDate(), sel = calendar.getSelectedDate();
        // CalendarDay months are zero-based, hence getMonth() + 1; the minimum must be day 1 of
        // the first slot's month and the maximum in the last slot's month.
        assertEquals(first.substring(0, 7), String.format("%d-%02d", min.getYear(), min.getMonth() + 1));
        assertEquals(1, min.getDay());
        assertEquals(last.substring(0, 7), String.format("%d-%02d", max.getYear(), max.getMonth() + 1));
        assertEquals(first, String.format("%d-%02d-%02d", sel.getYear(), sel.getMonth() + 1, sel.getDay()));
        // Only the days of the first month that have a slot can be picked.
        Set<Integer> slotDaysOfMonth = new TreeSet<>(), enabled = new TreeSet<>();
        // Collects the day numbers of the first month, e.g. "2030-01-20".substring(8) gives 20.
        for (String d : days.keySet()) {
            if (d.startsWith(first.substring(0, 7))) {
                slotDaysOfMonth.add(Integer.valueOf(d.substring(8)));
            }
        }
        enabledDays(calendar, enabled);
        assertEquals(slotDaysOfMonth, enabled);

        // The expected shown slot is the second of the first day when that day has more than two
        // slots, otherwise the first.
        ClassTimeSchedule slot = days.get(first).get(days.get(first).size() > 2 ? 1 : 0);
        assertEquals("剩余" + slot.iSeat + "个座位", text(pay, R.id.tv_seat));
        assertEquals("¥" + course.dPrice, text(pay, R.id.tv_price));

        // After two adds, the total is 2 × price with two decimals (61.5 gives "¥123.00") and the
        // remaining seats drop by 2.
        pay.findViewById(R.id.ibtn_add).performClick();
        pay.findViewById(R.id.ibtn_add).performClick();
        double price = Double.parseDouble(course.dPrice);
        assertEquals("2", text(pay, R.id.tv_select_num));
        assertEquals(String.format("¥%.2f", 2 * price), text(pay, R.id.tv_total_price));
        assertEquals("剩余" + (Integer.parseInt(slot.iSeat) - 2) + "个座位", text(pay, R.id.tv_seat));
        View rows = pay.findViewById(R.id.lv_select_time);
        // Measuring and laying out the list makes it create its row views before their texts are
        // read.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertTrue(AppRunner.texts(rows).toString(), AppRunner.texts(rows).contains("x2"));
        // The first row starts with the slot's "HH:mm ━ HH:mm", taken from characters 11 to 16 of
        // each time, e.g. "09:00".
        assertTrue(AppRunner.texts(rows).get(0).startsWith(slot.sTimeStart.substring(11, 16) + " ━ " + slot.sTimeEnd.substring(11, 16)));

        pay.findViewById(R.id.ibtn_low).performClick();
        assertEquals("1", text(pay, R.id.tv_select_num));
        assertEquals(String.format("¥%.2f", price), text(pay, R.id.tv_total_price));

        // Past the slot's seats the counter stops and the limit toast shows.
        for (int i = 1; i <= Integer.parseInt(slot.iSeat); i++) {
            // Starting from 1 seat, this loop clicks iSeat times; with 3 seats the counter goes 2,
            // 3, and the last click is refused with the toast.
            pay.findViewById(R.id.ibtn_add).performClick();
        }
        assertEquals(slot.iSeat, text(pay, R.id.tv_select_num));
        assertEquals("已超出可选座位数", ShadowToast.getTextOfLatestToast());
        assertEquals(String.format("¥%.2f", Integer.parseInt(slot.iSeat) * price), text(pay, R.id.tv_total_price));
    }

    /** Picks a seat and a pay way, taps pay and lets order and parameters come back. */
    private static void payOneSeat(Activity pay, int way) {
        // The 2000 ms wait lets the order and pay parameters come back before results are checked.
        pay.findViewById(R.id.ibtn_add).performClick();
        pay.findViewById(way).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        AppRunner.settle(2000);
    }

    private static void assertResultPage(boolean paid, String price) {
        Activity result = AppRunner.next();
        assertTrue(String.valueOf(result), result instanceof PaymentResultActivity);
        // The default is the opposite of the expected value, so a missing extra fails the check.
        assertEquals(paid, result.getIntent().getBooleanExtra("payResult", !paid));
        assertEquals(price, result.getIntent().getStringExtra("totalPrice"));
    }

    @Test
    public void alipayUnpaidCancelsAndTestAnswersOpenResultPages() throws Exception {
        Activity pay = openBooking();
        Course course = (Course) pay.getIntent().getSerializableExtra("course");
        // Parsing then printing turns e.g. "120" into "120.0", the form the result page receives
        // for one seat.
        String price = String.valueOf(Double.parseDouble(course.dPrice));
        payOneSeat(pay, R.id.lly_zfb_pay);
        // With the default answer the payment is cancelled and the booking screen stays open.
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(!pay.isFinishing());

        // Seat and pay way stay chosen, so clicking pay again with status 9000 finishes the
        // booking screen and opens a paid result page.
        PayTask.setResultForTest("resultStatus={9000};memo={};result={success=\"true\"}");
        pay.findViewById(R.id.btn_pay).performClick();
        AppRunner.settle(2000);
        assertTrue(pay.isFinishing());
        assertResultPage(true, price);

        PayTask.setResultForTest("resultStatus={4000};memo={failed};result={}");
        // A fresh booking with status 4000 must open an unpaid result page at the same price.
        payOneSeat(openBooking(), R.id.lly_zfb_pay);
        assertResultPage(false, price);
    }

    @Test
    public void wechatUnpaidCancelsAndTestAnswersOpenResultPages() throws Exception {
        Activity pay = openBooking();
        Course course = (Course) pay.getIntent().getSerializableExtra("course");
        String price = String.valueOf(Double.parseDouble(course.dPrice));
        payOneSeat(pay, R.id.lly_wechat_pay);
        // WeChat payment goes through WXPayEntryActivity, which finishes itself; the cancel toast
        // appears after it reports.
        Activity entry = AppRunner.next();
        assertTrue(entry instanceof WXPayEntryActivity);
        assertTrue(entry.isFinishing());
        AppRunner.settle(300);
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());

        WXAPIFactory.setPayErrCodeForTest(BaseResp.ErrCode.ERR_OK);
        pay.findViewById(R.id.btn_pay).performClick();
        AppRunner.settle(2000);
        // With ERR_OK the entry activity starts again, and after it reports, the paid result page
        // follows.
        assertNotNull(AppRunner.next());
        AppRunner.settle(300);
        assertResultPage(true, price);

        WXAPIFactory.setPayErrCodeForTest(BaseResp.ErrCode.ERR_COMM);
        // ERR_COMM on a fresh booking leads through the entry activity to an unpaid result page.
        payOneSeat(openBooking(), R.id.lly_wechat_pay);
        assertTrue(AppRunner.next() instanceof WXPayEntryActivity);
        AppRunner.settle(300);
        assertResultPage(false, price);
    }

    @Test
    public void unreadableOrderReplyShowsErrorAndNoFutureSlotClosesBooking() throws Exception {
        Activity pay = openBooking();
        // After this call the order reply cannot be read, so ordering fails with a retry toast and
        // the loading dialog is no longer showing.
        AppRunner.unreadableReplies();
        payOneSeat(pay, R.id.lly_zfb_pay);
        assertEquals("下单失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Once every slot of the course has started, the booking screen closes.
        Course course = (Course) pay.getIntent().getSerializableExtra("course");
        // Moving every slot start into the past leaves no future slot, and a booking screen
        // started with this course finishes at once.
        for (ClassTimeSchedule s : course.ClassSchedule) {
            s.sTimeStart = "2000-01-01 10:00:00";
        }
        assertTrue(AppRunner.start(new Intent(pay, PaymentActivity.class).putExtra("course", course)).isFinishing());
    }
}
