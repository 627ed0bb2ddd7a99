/*
 * Tests the rules under booking and payment: how AlipayPayer maps Alipay result strings to its
 * callbacks, and which days DisabledDaysFilter decorates. A hand-built course with slots one and
 * three months ahead drives PaymentActivity's calendar, seat counter, totals and pay refusals. A
 * stopped server checks that a failed order leaves the screen open. The helpers shownDays and
 * tapDay find the month page the calendar's ViewPager is showing and read or click its day cells.
 */
package co.calribex.webapp.payment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import co.calribex.webapp.AppRunner;
import co.calribex.webapp.R;
import co.calribex.webapp.common.utils.DisabledDaysFilter;
import co.calribex.webapp.common.utils.alipay.AlipayPayer;
import co.calribex.webapp.entity.ClassTimeSchedule;
import co.calribex.webapp.entity.Course;
import co.calribex.webapp.module.payment.view.PaymentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules the booking and payment jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

    /**
     * The Alipay answer is static, so it is cleared after each test.
     */
    @After
    public void resetPayAnswer() {
        PayTask.setResultForTest(null);
    }

    @Test
    public void alipayResultStringsReachTheirCallbacks() {
        // A plain Activity is enough as host for the payer.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        AlipayPayer payer = new AlipayPayer(activity, new AlipayPayer.PayCallback() {
            public void onPaySuccess() { calls.add("success"); }
            public void onPayFailure() { calls.add("failure"); }
            public void onPayPending() { calls.add("pending"); }
            public void onPayCancel() { calls.add("cancel"); }
            public void onNetworkError() { calls.add("network"); }
        });
        // Each case pairs an answer string with the callback it must reach, or null for none; key
        // order may vary, and an unknown status or unparseable text reaches no callback.
        String[][] cases = {
                // braces and semicolons inside result stay inside it
                {"resultStatus={9000};memo={};result={partner=\"1\";sign={x}}", "success"},
                {"resultStatus={8000};memo={处理中};result={}", "pending"},
                {"resultStatus={4000};memo={系统繁忙};result={}", "failure"},
                {"resultStatus={6001};memo={用户中途取消};result={}", "cancel"},
                {"memo={网络连接出错};resultStatus={6002};result={}", "network"},
                {"resultStatus={1234};memo={};result={}", null},
                {"garbage", null},
        };
        for (String[] c : cases) {
            // Clearing first means each assertion sees only this case's calls, and the 300 ms wait
            // gives the payer time to report.
            calls.clear();
            PayTask.setResultForTest(c[0]);
            payer.pay("order");
            AppRunner.settle(300);
            // The answer string is the failure message, so a failing assertion names its case.
            assertEquals(c[0], c[1] == null ? Collections.emptyList() : Collections.singletonList(c[1]), calls);
        }
    }

    @Test
    public void daysFilterLeavesOnlyListedDaysSelectable() {
        DisabledDaysFilter filter = new DisabledDaysFilter();
        // With no list set every day is decorated; listing "05" and "20" leaves those two days
        // undecorated and all others decorated, and clearing the list decorates every day again.
        assertTrue(filter.shouldDecorate(CalendarDay.from(2030, 0, 5)));
        filter.setBookableDays(Arrays.asList("05", "20"));
        assertFalse(filter.shouldDecorate(CalendarDay.from(2030, 0, 5)));
        assertFalse(filter.shouldDecorate(CalendarDay.from(2030, 0, 20)));
        assertTrue(filter.shouldDecorate(CalendarDay.from(2030, 0, 2)));
        assertTrue(filter.shouldDecorate(CalendarDay.from(2030, 0, 15)));
        filter.clearBookableDays();
        assertTrue(filter.shouldDecorate(CalendarDay.from(2030, 0, 5)));
    }

    private static ClassTimeSchedule slot(String id, Calendar month, int day, String from, String to, String seats) {
        // Builds times such as "2030-02-05 09:00:00" from the month's "yyyy-MM", the day and an
        // "HH:mm" value.
        String ym = new SimpleDateFormat("yyyy-MM").format(month.getTime());
        ClassTimeSchedule s = new ClassTimeSchedule();
        s.iCLID = id;
        s.sTimeStart = String.format("%s-%02d %s:00", ym, day, from);
        s.sTimeEnd = String.format("%s-%02d %s:00", ym, day, to);
        s.iSeat = seats;
        return s;
    }

    /** The enabled day cells of the month page on screen. */
    private static Set<Integer> shownDays(MaterialCalendarView calendar) {
        // Waits, then takes the calendar's ViewPager child; if there are several, the last one
        // wins.
        AppRunner.settle(500);
        ViewPager pager = null;
        for (int i = 0; i < calendar.getChildCount(); i++) {
            if (calendar.getChildAt(i) instanceof ViewPager) pager = (ViewPager) calendar.getChildAt(i);
        }
        pager.computeScroll(); // ends the page scroll as the next frame would
        Set<Integer> out = new TreeSet<>();
        int pages = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scroll position, and
            // exactly one child must match.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                collect(pager.getChildAt(i), out, null);
                pages++;
            }
        }
        assertEquals(1, pages);
        return out;
    }

    private static View collect(View v, Set<Integer> out, String day) {
        // Records every enabled day cell and returns the cell whose text equals day; the first
        // match found in traversal is kept.
        if (v instanceof CheckedTextView && v.isEnabled()) {
            out.add(Integer.valueOf(((TextView) v).getText().toString()));
            return ((TextView) v).getText().toString().equals(day) ? v : null;
        }
        View found = null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = collect(((ViewGroup) v).getChildAt(i), out, day);
                found = found == null ? f : found;
            }
        }
        return found;
    }

    private static void tapDay(MaterialCalendarView calendar, int day) {
        ViewPager pager = null;
        for (int i = 0; i < calendar.getChildCount(); i++) {
            if (calendar.getChildAt(i) instanceof ViewPager) pager = (ViewPager) calendar.getChildAt(i);
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                // Clicks the matching enabled day cell on the shown page, then waits for the
                // screen to update.
                collect(pager.getChildAt(i), new TreeSet<Integer>(), String.valueOf(day)).performClick();
            }
        }
        AppRunner.settle(300);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void calendarFollowsSlotMonthsAndSeatsAndTotalAddUpAcrossSlots() {
        // m1 is next month and m3 three months ahead, so the month between them has no slots; day
        // 5 of m1 has 3- and 6-seat slots, day 20 has 4 seats, and day 12 of m3 has 9.
        Calendar m1 = Calendar.getInstance();
        m1.add(Calendar.MONTH, 1);
        Calendar m3 = (Calendar) m1.clone();
        m3.add(Calendar.MONTH, 2);
        Course course = new Course();
        course.iCID = "9";
        course.sName = "rules";
        course.dPrice = "61.5";
        course.sPics = new ArrayList<>();
        course.ClassSchedule = new ArrayList<>(Arrays.asList(slot("1", m1, 5, "09:00", "10:00", "3"),
                slot("2", m1, 5, "14:00", "15:00", "6"), slot("3", m1, 20, "10:00", "11:00", "4"),
                slot("4", m3, 12, "10:00", "11:00", "9")));
        Activity pay = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("course", course));
        MaterialCalendarView calendar = pay.findViewById(R.id.calendarView);
        // The calendar opens on m1, and moving forward and back must show only each month's slot
        // days.
        assertEquals(new TreeSet<>(Arrays.asList(5, 20)), shownDays(calendar));
        calendar.goToNext();
        assertEquals(Collections.emptySet(), shownDays(calendar)); // a month without slots
        calendar.goToNext();
        assertEquals(Collections.singleton(12), shownDays(calendar));
        calendar.goToPrevious();
        calendar.goToPrevious();
        assertEquals(new TreeSet<>(Arrays.asList(5, 20)), shownDays(calendar));

        // Pay is refused until a seat and then a pay way are chosen.
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择座位", ShadowToast.getTextOfLatestToast());

        // Day 5 has two slots, so the first (3 seats) is picked.
        assertEquals("剩余3个座位", text(pay, R.id.tv_seat));
        // Three adds fill the 3-seat slot; day 20's slot then shows its own 4 seats with the
        // counter at 0, and one more seat makes 4 seats in all.
        for (int i = 0; i < 3; i++) pay.findViewById(R.id.ibtn_add).performClick();
        tapDay(calendar, 20);
        assertEquals("剩余4个座位", text(pay, R.id.tv_seat));
        assertEquals("0", text(pay, R.id.tv_select_num));
        pay.findViewById(R.id.ibtn_add).performClick();
        assertEquals("¥246.00", text(pay, R.id.tv_total_price)); // (3 + 1) x 61.5

        // Back on day 5 the counter continues from the booked seats and stops at the slot's seats.
        tapDay(calendar, 5);
        // Returning to day 5 shows the 3 seats already booked there, so none remain and the add is
        // refused; one removal leaves 2 + 1 seats, 3 × 61.5 = 184.50.
        assertEquals("剩余0个座位", text(pay, R.id.tv_seat));
        assertEquals("3", text(pay, R.id.tv_select_num));
        pay.findViewById(R.id.ibtn_add).performClick();
        assertEquals("已超出可选座位数", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(pay, R.id.tv_select_num));
        pay.findViewById(R.id.ibtn_low).performClick();
        assertEquals("¥184.50", text(pay, R.id.tv_total_price));

        // With seats chosen but no pay way, pay is refused with the pay-way toast.
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderFailsWithoutServer() throws Exception {
        // The server is started and stopped at once, so the order request cannot succeed.
        AppRunner.server().stop();
        Course course = new Course();
        course.iCID = "1";
        course.dPrice = "10";
        course.sPics = new ArrayList<>();
        Calendar m1 = Calendar.getInstance();
        m1.add(Calendar.MONTH, 1);
        // A single 2-seat slot on day 3 of next month gives the screen a future slot to book.
        course.ClassSchedule = new ArrayList<>(Collections.singletonList(slot("101", m1, 3, "10:00", "11:00", "2")));
        Activity pay = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra("course", course));
        pay.findViewById(R.id.ibtn_add).performClick();
        pay.findViewById(R.id.lly_zfb_pay).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        AppRunner.settle(2000);
        // The failed order shows the retry toast and leaves the booking screen open.
        assertEquals("下单失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }
}
