/*
 * Booking and checkout screen for the course passed in the intent under "course". initSchedules
 * turns the course's future time slots into per-day and per-month maps that drive the calendar
 * range, the day decorator and the time picker. Each date pick refills the picker and recomputes
 * seats, and the plus and minus buttons build the reverseDates booking list and the total price.
 * Pressing pay sends the list's ids and seat counts to the presenter, and the returned order id
 * leads through payOrder to Alipay or WeChat parameters, the payment call and
 * PaymentResultActivity. PaymentHandler applies picker-driven UI changes through posted messages.
 */
package co.calribex.webapp.module.payment.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.calribex.webapp.R;
import co.calribex.webapp.adapter.ReverseDateAdapter;
import co.calribex.webapp.base.BaseActivity;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.DateUtils;
import co.calribex.webapp.common.utils.DisabledDaysFilter;
import co.calribex.webapp.common.utils.DoubleUtils;
import co.calribex.webapp.common.utils.alipay.AlipayPayer;
import co.calribex.webapp.common.utils.wxpay.WechatPayManager;
import co.calribex.webapp.common.utils.wxpay.WechatPayTask;
import co.calribex.webapp.common.utils.glideUtil.GlideImageLoader;
import co.calribex.webapp.common.views.ListViewForScrollView;
import co.calribex.webapp.common.views.NumberPickerView;
import co.calribex.webapp.common.views.RoundImageView;
import co.calribex.webapp.entity.ClassTimeSchedule;
import co.calribex.webapp.entity.Course;
import co.calribex.webapp.entity.ReverseDate;
import co.calribex.webapp.entity.WechatPayInfo;
import co.calribex.webapp.module.payment.contract.PaymentContract;
import co.calribex.webapp.module.payment.presenter.PaymentPresenter;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class PaymentActivity extends BaseActivity<PaymentPresenter>
        implements PaymentContract.PaymentView {

    // 支付方式
    private int payWay;
    /**
     * Created again in initWeChat each time WeChat payment info arrives.
     */
    private IWXAPI wxApi;

    /**
     * Read from the intent in loadCourse on every resume; its ClassSchedule, iCID and dPrice feed
     * the schedule maps, the order request and the price.
     */
    private Course course;

    private MaterialCalendarView calendarView;
    /**
     * Maps a "yyyy-MM" key to the two-digit day strings of that month that have a future slot,
     * each day listed once.
     */
    private TreeMap<String, List<String>> monthDays;
    /**
     * Calendar decorator that is fed the day list from monthDays for the month on screen.
     */
    private DisabledDaysFilter daysFilter;
    // key:年月日  vlaue:ClassTimeSchedule
    private TreeMap<String, List<ClassTimeSchedule>> dateSchedules;

    /**
     * Slots of the date now shown in the picker, in course order; picker value i indexes this
     * list.
     */
    private List<ClassTimeSchedule> daySchedules;

    /**
     * Holds one "HH:mm ━ HH:mm" entry per slot in daySchedules.
     */
    private NumberPickerView pickerHour;
    /**
     * Morning or afternoon label, changed only through handler messages 0 and 1.
     */
    private TextView timeText;

    /**
     * Kept as text and parsed on every change; starts as the slot's iSeat minus the seats already
     * in reverseDates for that slot.
     */
    private String remainingSeats; // 剩余座位数
    private ClassTimeSchedule selectedSchedule; // 当前选中的时间段对应的课程安排
    private TextView seatText;

    private ImageButton lowButton;
    private ImageButton addButton;
    /**
     * Recomputed in updateSeatInfo and moved by one in changeSelectCount, clamped to the range 0
     * to iSeat.
     */
    private int selectedNum; // 已选座位
    private TextView selectNumText;

    /**
     * Summed over every entry of reverseDates, not only the current slot, and passed as text to
     * the result screen.
     */
    private double totalPrice; // 订单总价
    private TextView totalPriceText;
    private TextView priceText;

    private ListViewForScrollView timeListView;
    /**
     * Booking list with one ReverseDate per slot id, holding its seat count and display text; the
     * pay button sends it, and payment is blocked while it is empty.
     */
    private List<ReverseDate> reverseDates;
    /**
     * The adapter is built on reverseDates itself, so edits to the list only need
     * notifyDataSetChanged.
     */
    private ReverseDateAdapter reverseAdapter;
    private String selectedDateText; // 当前选中的日期文本：星期 + 日期
    /**
     * Follows the picker value, and is set to 1 when a day has more than two slots.
     */
    private int selectedIndex = 0; // 选中的时间段索引
    /**
     * Set by payOrder once the order exists.
     */
    private int orderId;

    // view
    private ImageView selectIcon;
    private Button payButton;
    private RoundImageView photoView;
    private TextView nameText;
    private LinearLayout selectLayout;
    private LinearLayout wechatLayout;
    private LinearLayout zfbLayout;
    private ImageView wechatCheck;
    private ImageView zfbCheck;
    /**
     * Holds the activity only weakly, so pending messages do not keep a closed activity in memory.
     */
    private final PaymentHandler handler = new PaymentHandler(this);

    @Override
    protected void initPresenter() {
        // setPresenter gives the presenter this activity as its view; this must happen before
        // createOrder, whose view calls have no null check.
        mPresenter = new PaymentPresenter();
        mPresenter.setPresenter(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.str_pay));
        setLeftButton(getString(R.string.str_cancel));
        setBaseContentView(R.layout.act_pay);
        bindViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because loadCourse runs on each resume, the booking list and the calendar are rebuilt
        // every time the screen returns to the foreground, and seats added earlier are dropped.
        loadCourse();
    }

    private void bindViews() {
        payButton = (Button)findViewById(R.id.btn_pay);
        nameText = (TextView)findViewById(R.id.tv_name);
        timeText = (TextView)findViewById(R.id.tv_time);
        priceText = (TextView)findViewById(R.id.tv_price);
        lowButton = (ImageButton)findViewById(R.id.ibtn_low);
        addButton = (ImageButton)findViewById(R.id.ibtn_add);
        selectIcon = (ImageView)findViewById(R.id.iv_select);
        wechatCheck = (ImageView)findViewById(R.id.iv_wechat);
        zfbCheck = (ImageView)findViewById(R.id.iv_zfb);
        wechatLayout = (LinearLayout)findViewById(R.id.lly_wechat_pay);
        zfbLayout = (LinearLayout)findViewById(R.id.lly_zfb_pay);
        photoView = (RoundImageView)findViewById(R.id.iv_photo);
        selectNumText = (TextView) findViewById(R.id.tv_select_num);
        totalPriceText = (TextView) findViewById(R.id.tv_total_price);
        calendarView = (MaterialCalendarView)findViewById(R.id.calendarView);
        seatText = (TextView) findViewById(R.id.tv_seat);
        timeListView = (ListViewForScrollView) findViewById(R.id.lv_select_time);
        pickerHour = (NumberPickerView)findViewById(R.id.picker_hour);
        selectLayout = (LinearLayout)findViewById(R.id.lly_select);
        // LayoutParams height is in pixels, so this fixed height is not scaled for screen density.
        selectLayout.getLayoutParams().height = 190;
    }

    private void loadCourse(){
        course = (Course) getValueFromIntent("course");

        // With no course in the intent nothing is built and the screen keeps its layout defaults.
        if(CheckUtils.isNotNull(course)){
            if(course.sPics.size() > 0){
                // Only the first picture is shown.
                GlideImageLoader.getInstance().loadCrossFade(this, course.sPics.get(0), photoView);
            }
            nameText.setText(course.sName);
            priceText.setText(String.format(getString(R.string.str_price), course.dPrice));
            reverseDates = new ArrayList<>();
            reverseAdapter = new ReverseDateAdapter(this, reverseDates);
            timeListView.setAdapter(reverseAdapter);
            initSchedules(); // 初始化可预约时间段
            // With no future slot left there is nothing to book, so the screen closes.
            if (dateSchedules.isEmpty()) {
                finish();
                return;
            }
            // firstKey is the earliest date because "yyyy-MM-dd" strings sort in date order in the
            // TreeMap.
            onDateSelected(dateSchedules.firstKey()); // 默认显示第一个可预约日期的信息

            // Reads back the date initSchedules selected and builds the weekday label with a
            // dot-formatted date, while the calendar listener later uses the dash key instead.
            CalendarDay calendarDay = calendarView.getSelectedDate();
            Calendar calendar = calendarDay.getCalendar();
            String dateStr = DateUtils.formatDotDate(calendar.getTime());
            selectedDateText = DateUtils.getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK)) + " " + dateStr;
        }
    }

    private void bindListeners() {
        payButton.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        lowButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        zfbLayout.setOnClickListener(this);
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener(){

            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // CalendarDay months are zero-based. Adding one and zero-padding gives the
                // "yyyy-MM" key used by monthDays, e.g. month 2 becomes "03".
                int month = date.getMonth() + 1;
                String year_month = String.valueOf(date.getYear()) + "-"
                        + (month < 10 ? "0" + month : String.valueOf(month));
                // The filter receives only day strings such as "05", with no year or month, so its
                // list is replaced whenever the shown month changes.
                if (monthDays.containsKey(year_month)) {
                    List<String> days = monthDays.get(year_month);
                    if (CheckUtils.isNotNull(days) && days.size() > 0) {
                        // Re-running the decorators makes the visible grid show the new list.
                        daysFilter.setBookableDays(days);
                        calendarView.invalidateDecorators();
                    }
                } else {
                    // 该月没有可预约日期时清空已有的
                    if (CheckUtils.isNotNull(daysFilter.bookableDays)
                            && daysFilter.bookableDays.size() > 0) {
                        daysFilter.clearBookableDays();
                        calendarView.invalidateDecorators();
                    }
                }
            }
        });
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {

            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget,
                          @NonNull CalendarDay date, boolean selected) {
                if(selected){
                    // Builds the same zero-padded "yyyy-MM-dd" key as initSchedules; month index 0
                    // and day 7 give "-01-07" after the year.
                    String selectedDate = String.valueOf(date.getYear()) + "-"
                            + (date.getMonth() + 1 < 10 ? "0" + (date.getMonth() + 1) : String.valueOf(date.getMonth() + 1)) + "-"
                            + (date.getDay() < 10 ? "0" + date.getDay() : String.valueOf(date.getDay()));
                    // A date without slots leaves the picker and daySchedules unchanged, because
                    // updateTimeOptions only acts on known keys.
                    PaymentActivity.this.onDateSelected(selectedDate);

                    Calendar calendar = date.getCalendar();
                    // This label puts the dash key after the weekday name.
                    selectedDateText = DateUtils.getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK)) + " " + selectedDate;
                }
            }
        });
        pickerHour.setOnScrollListener(new NumberPickerView.OnPickerScrollListener() {

            @Override
            public void onScrollStateChange(NumberPickerView picker, int scrollState) {
                switch (scrollState) {
                    case NumberPickerView.SCROLL_STATE_FLING: // 惯性滑动
                    case NumberPickerView.SCROLL_STATE_TOUCH_SCROLL: // 触摸滑动
                        if (picker.getValue() == picker.getMinValue()
                                || picker.getValue() == picker.getMaxValue()) {
                            // 最大或者最小时候不需要隐藏
                        } else {
                            handler.sendEmptyMessage(2); // 隐藏图标
                        }
                        break;
                    case NumberPickerView.SCROLL_STATE_IDLE: // 滑动停止
                        handler.sendEmptyMessage(3); // 显示图标
                        break;
                }
            }
        });
        pickerHour
                .setOnValueChangedListener(new NumberPickerView.OnPickerValueChangedListener() {

                    @Override
                    public void onValueChange(NumberPickerView picker, int oldVal,
                                                                int newVal) {
                        // updateTimeOfDay reads the picker's current content, so it already sees
                        // newVal.
                        updateTimeOfDay();
                        selectedIndex = newVal;

                        // The seat update is queued as message 4 with the index in arg1, so it
                        // runs after this callback returns.
                        Message msg = Message.obtain();
                        msg.what = 4;
                        msg.arg1 = selectedIndex;
                        handler.sendMessage(msg);
                    }
                });
    }

    /**
     * Hander处理类
     */
    public static class PaymentHandler extends Handler {
        private final WeakReference<PaymentActivity> activityRef;

        public PaymentHandler(PaymentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PaymentActivity activity = activityRef.get();
            // Messages that arrive after the activity has been collected are ignored.
            if (activity != null) {
                switch (msg.what) {
                    case 0: // 下午动画
                        // animateText sets the label when the fade starts.
                        activity.animateText(activity.getString(R.string.str_afternoon),
                                activity.timeText);
                        break;
                    case 1: // 上午动画
                        activity.animateText(activity.getString(R.string.str_moring),
                                activity.timeText);
                        break;
                    case 2:  // 滚动滚轮图标消失
                        if (activity.selectIcon.getVisibility() == View.VISIBLE) {
                            activity.selectIcon.setVisibility(View.GONE);
                        }
                        break;
                    case 3:  // 滚动滚轮图标出现
                        if (activity.selectIcon.getVisibility() == View.GONE) {
                            activity.selectIcon.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 4:
                        // arg1 is the picker value taken when the message was sent.
                        activity.updateSeatInfo(msg.arg1);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void initWidgetClick(View v) {
        switch (v.getId()){
            case R.id.tv_left_title:
                onBackPressed();
                break;
            case R.id.ibtn_low:
                // Flag 6 lowers the count and 5 raises it; changeSelectCount treats any flag other
                // than 5 as a decrease.
                changeSelectCount(6);
                break;
            case R.id.ibtn_add:
                changeSelectCount(5);
                break;
            case R.id.lly_zfb_pay:
                // payWay 1 is the zfb option and 2 the WeChat one; 0, the initial value, blocks
                // payment, and payOrder sends any value other than 1 to WeChat.
                payWay = 1;
                zfbCheck.setVisibility(View.VISIBLE);
                wechatCheck.setVisibility(View.GONE);
                break;
            case R.id.lly_wechat_pay:
                payWay = 2;
                zfbCheck.setVisibility(View.GONE);
                wechatCheck.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_pay:
                // An empty booking list or no chosen payment method shows a hint and stops here.
                if(reverseDates.size() == 0){
                    showShortToast(R.string.pay_select_seat_hint);
                    return;
                }
                if(payWay == 0){
                    showShortToast(R.string.pay_way_hint);
                    return;
                }

                // Builds parallel comma-separated lists; entries with ids a and b and 2 and 1
                // seats give "a,b" and "2,1".
                StringBuilder ids = new StringBuilder();
                StringBuilder nums = new StringBuilder();
                for(int i = 0; i < reverseAdapter.getCount(); i++){
                    ReverseDate reverseDate = (ReverseDate) reverseAdapter.getItem(i);
                    ids.append(reverseDate.id).append(",");
                    nums.append(reverseDate.setNum).append(",");
                }
                // Drops the trailing comma; this needs at least one item, which the size check
                // above ensures.
                ids.deleteCharAt(ids.length() - 1);
                nums.deleteCharAt(nums.length() - 1);
                mPresenter.createOrder(ids.toString(), nums.toString(), course.iCID);
                break;
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    /**
     * Reached from onOrderCreated; the parameters it requests come back in showOrderParameter or
     * showWechatPayInfo.
     */
    @Override
    public void payOrder(int orderId) {
        this.orderId = orderId;
        if(payWay == 1){
            mPresenter.requestAlipayPay(String.valueOf(this.orderId));
        }
        else{
            mPresenter.requestWechatPay(String.valueOf(this.orderId));
        }
    }

    @Override
    public void showOrderError() {
        showShortToast(R.string.attend_pay_error);
    }

    @Override
    public void showOrderParameter(String strParam) {
        // An empty parameter string does nothing, and the presenter has already closed the loading
        // dialog.
        if(CheckUtils.isNotEmpty(strParam)) {
            // Success and failure both open PaymentResultActivity with payResult and the total as
            // text and then close this screen; pending reopens the loading dialog, and cancel or
            // network errors only show a toast and keep the user here.
            new AlipayPayer(this, new AlipayPayer.PayCallback() {
                @Override
                public void onPaySuccess() {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("payResult", true);
                    bundle.putString("totalPrice", String.valueOf(totalPrice));
                    startActivityByClass(PaymentResultActivity.class, bundle);
                    finish();
                }

                @Override
                public void onPayFailure() {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("payResult", false);
                    bundle.putString("totalPrice", String.valueOf(totalPrice));
                    startActivityByClass(PaymentResultActivity.class, bundle);
                    finish();
                }

                @Override
                public void onPayPending() {
                    showLoading();
                }

                @Override
                public void onPayCancel() {
                    showShortToast(R.string.pay_cancel);
                }

                @Override
                public void onNetworkError() {
                    showShortToast(R.string.pay_neterror);
                }
            }).pay(strParam);
        }
    }

    @Override
    public void showAlipayError() {
        showShortToast(R.string.attend_pay_error);
    }

    private void initWeChat(){
        // The API is created without an app id, and the id from resources is registered on the
        // next line.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp(getString(R.string.wechat_appid));
    }

    @Override
    public void showWechatPayInfo(WechatPayInfo wechatPayInfo) {
        if (CheckUtils.isNotNull(wechatPayInfo)) {
            // A new API instance is made for each payment attempt.
            initWeChat();
            WechatPayTask task = new WechatPayTask(wxApi, wechatPayInfo, new WechatPayTask.WechatPayCallback() {
                @Override
                public void onPayResult(BaseResp resp) {
                    // Only pay responses count: ERR_OK needs a PayResp to open the success result,
                    // ERR_COMM opens the failure result, user cancel shows a toast, and other
                    // codes are ignored.
                    if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                        switch (resp.errCode) {
                            case BaseResp.ErrCode.ERR_OK:
                                if (resp instanceof PayResp) {
                                    Bundle bd = new Bundle();
                                    bd.putBoolean("payResult", true);
                                    bd.putString("totalPrice", String.valueOf(totalPrice));
                                    startActivityByClass(PaymentResultActivity.class, bd);
                                    finish();
                                }
                                break;
                            case BaseResp.ErrCode.ERR_USER_CANCEL:
                                showShortToast(R.string.pay_cancel);
                                break;
                            case BaseResp.ErrCode.ERR_COMM:
                                Bundle bd = new Bundle();
                                bd.putBoolean("payResult", false);
                                bd.putString("totalPrice", String.valueOf(totalPrice));
                                startActivityByClass(PaymentResultActivity.class, bd);
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
            WechatPayManager.getInstance().startPay(task);
        }
    }

    @Override
    public void showWechatError() {
        showShortToast(R.string.attend_pay_error);
    }

    /**
     * 初始化课程时间安排
     */
    private void initSchedules() {
        // Needs ClassSchedule to be non-null, and each sTimeStart must begin "yyyy-MM-dd HH:mm",
        // because parts are cut out at fixed positions.
        List<ClassTimeSchedule> schedules = course.ClassSchedule;
        dateSchedules = new TreeMap<>();
        monthDays = new TreeMap<String, List<String>>();
        for (int i = 0; i < schedules.size(); i++) {
            ClassTimeSchedule schedule = schedules.get(i);
            String timeStart = schedule.sTimeStart;
            // now is formatted and parsed with the same DateUtils calls as the slot time, so
            // anything the pattern leaves out is dropped from both before they are compared.
            String now = DateUtils.formatDateTime(new Date());
            // Only slots that start strictly after now are kept.
            if(DateUtils.parseDateTime(timeStart).after(DateUtils.parseDateTime(now))) {
                // Characters 0 to 9 give the day key, 0 to 6 the month key and 8 to 9 the day, so
                // "yyyy-03-05 09:00" yields "yyyy-03" and "05".
                String year_month_day = timeStart.substring(0, 10);
                String year_month = year_month_day.substring(0, 7);
                String day = year_month_day.substring(8);
                // Within a day, slots keep their order from the course list.
                if (!dateSchedules.containsKey(year_month_day)) {
                    List<ClassTimeSchedule> mSchedules = new ArrayList<>();
                    mSchedules.add(schedule);
                    dateSchedules.put(year_month_day, mSchedules);
                } else {
                    dateSchedules.get(year_month_day).add(schedule);
                }

                // Each day is added once per month, in the order first met, without sorting.
                if (!monthDays.containsKey(year_month)) {
                    List<String> mDays = new ArrayList<>();
                    mDays.add(day);
                    monthDays.put(year_month, mDays);
                } else if (!monthDays.get(year_month).contains(day)) {
                    monthDays.get(year_month).add(day);
                }
            }
        }

        // Returning early keeps firstKey below from throwing on an empty map; loadCourse then
        // finishes the screen.
        if (dateSchedules.isEmpty()) return;
        // 将日历显示的起始和结束时间设置为最小和最大的可预约时间段
        String minDateStr = dateSchedules.firstKey();
        String maxDateStr = dateSchedules.lastKey();
        String[] minDateArr = minDateStr.split("-");
        String[] maxDateArr = maxDateStr.split("-");

        // CalendarDay months are zero-based, hence the minus one; the range runs from day 1 of the
        // first bookable month to day 31 of the last.
        CalendarDay minCdDay = CalendarDay.from(
                Integer.valueOf(minDateArr[0]), Integer.valueOf(minDateArr[1])-1, 1);
        CalendarDay maxCdDay = CalendarDay.from(
                Integer.valueOf(maxDateArr[0]), Integer.valueOf(maxDateArr[1])-1, 31);

        calendarView.state().edit().setMinimumDate(minCdDay).setMaximumDate(maxCdDay).commit();
        // Selects the earliest bookable date, the first key of the map.
        CalendarDay defaultCalendarDay = DateUtils.parseDate(minDateStr);
        calendarView.setSelectedDate(defaultCalendarDay); // 默认选中最小的可预约时间
        // This first month key is the month of that date, since both maps come from the same slots
        // and sort as strings.
        List<String> firstMonthDays = monthDays.get(monthDays.firstKey());

        // The filter starts with the first month's days, which is the month the calendar opens on.
        daysFilter = new DisabledDaysFilter();
        daysFilter.setBookableDays(firstMonthDays);
        calendarView.addDecorator(daysFilter);

    }

    /**
     * 选择日期改变
     */
    private void onDateSelected(String dateStr) {
        // Order matters: updateTimeOptions sets daySchedules and selectedIndex, which
        // updateSeatInfo reads, and fills the picker, which updateTimeOfDay reads.
        updateTimeOptions(dateStr);  // 更新时间下拉列表
        updateTimeOfDay(); // 更新上下午显示
        updateSeatInfo(selectedIndex); // 更新座位信息
    }

    /**
     * 更新上下午显示
     */
    private void updateTimeOfDay() {
        String contentStr = pickerHour.getContentByCurrValue();
        // Takes the start hour from an entry such as "14:30 ━ 16:00": the text before "━", then
        // the part before ":", gives 14.
        int hour = Integer.valueOf(contentStr.split("━")[0].trim().split(":")[0].trim());
        // Hours from 12 on count as afternoon; a message is sent only when the label shows the
        // other half of the day, so a label matching neither string is never changed.
        if(hour >= 12){
            if(timeText.getText().equals(getString(R.string.str_moring)))
                handler.sendEmptyMessage(0);
        }
        else{
            if(timeText.getText().equals(getString(R.string.str_afternoon)))
                handler.sendEmptyMessage(1);
        }
    }

    /**
     * 更新选择时间下拉列表
     */
    private void updateTimeOptions(String dateStr) {
        // An unknown date changes nothing.
        if(dateSchedules.containsKey(dateStr)) {
            daySchedules = dateSchedules.get(dateStr);
            String[] times = new String[daySchedules.size()];
            for (int i = 0; i < daySchedules.size(); i++) {
                ClassTimeSchedule s = daySchedules.get(i);
                StringBuilder t = new StringBuilder();
                // Characters 11 to 15 of each time are its HH:mm part.
                t.append(s.sTimeStart.substring(11, 16)).append(" ━ ")
                        .append(s.sTimeEnd.substring(11, 16));
                times[i] = t.toString();
            }
            pickerHour.refreshDisplayedValues(times);
            // With three or more slots the picker starts on the second entry; otherwise
            // selectedIndex becomes 0 without setting the picker value.
            if (times.length > 2) {
                pickerHour.setValue(1);
                selectedIndex = 1;
            }
            else{
                selectedIndex = 0;
            }
        }
    }

    /**
     * 更新座位信息
     */
    private void updateSeatInfo(int selectedIndex) {
        // Remaining seats are the slot's iSeat minus the seats booked for the same iCLID; iSeat
        // "10" with one entry of 3 gives "7".
        if(CheckUtils.isNotNull(daySchedules)) {
            selectedSchedule = daySchedules.get(selectedIndex);
            if(CheckUtils.isNotNull(selectedSchedule)){
                remainingSeats = selectedSchedule.iSeat;
                for(int j = 0; j < reverseDates.size(); j++){
                    ReverseDate reverseDate = reverseDates.get(j);
                    if(selectedSchedule.iCLID.equals(reverseDate.id)){
                        // The id comparison keeps entries of other slots out of this count.
                        remainingSeats = String.valueOf(Integer.valueOf(remainingSeats) - reverseDate.setNum);
                    }
                }
                seatText.setText(String.format(getString(R.string.str_seat_num), remainingSeats));
            }
        }

        // Counting this slot's booked seats makes a slot switch show that slot's own count.
        selectedNum = 0;
        for(int j = 0; j < reverseDates.size(); j++){
            ReverseDate reverseDate = reverseDates.get(j);
            if(selectedSchedule.iCLID.equals(reverseDate.id)){
                selectedNum += reverseDate.setNum;
            }
        }
        selectNumText.setText(String.valueOf(selectedNum));
    }

    /**
     * 添加/减少座位数目
     */
    private void changeSelectCount(int flag) {
        // The cap is the slot's total iSeat, not the remaining count.
        int maxLimit = Integer.valueOf(selectedSchedule.iSeat);
        if(flag == 5) {
            selectedNum++;
        } else {
            selectedNum--;
        }

        // Out-of-range results are clamped and nothing else changes: at zero no entry is touched,
        // and above the cap a hint is shown.
        if(selectedNum < 0){
            selectedNum = 0;
        }
        else if(selectedNum > maxLimit){
            selectedNum = maxLimit;
            showShortToast(R.string.str_select_set_hint);
        }
        else{
            // Within range the booking list follows the count: an add raises the slot's entry or
            // creates one labelled with the picker text and selectedDateText, and a remove lowers
            // the entry or deletes it at one.
            if(flag == 5){
                remainingSeats = String.valueOf(Integer.valueOf(remainingSeats) - 1);
                boolean isExist = false;
                for(int j = 0; j < reverseDates.size(); j++){
                    ReverseDate reverseDate = reverseDates.get(j);
                    if(reverseDate.id.equals(selectedSchedule.iCLID)){
                        reverseDate.setNum++;
                        reverseAdapter.notifyDataSetChanged();
                        isExist = true;
                    }
                }
                if(!isExist){
                    ReverseDate reverseDate = new ReverseDate();
                    reverseDate.id = selectedSchedule.iCLID;
                    reverseDate.setNum = 1;
                    StringBuilder sb = new StringBuilder();
                    sb.append(pickerHour.getContentByCurrValue()).append(" ").append(selectedDateText);
                    reverseDate.date = sb.toString();
                    reverseDates.add(reverseDate);
                    reverseAdapter.notifyDataSetChanged();
                }
            }
            else{
                remainingSeats = String.valueOf(Integer.valueOf(remainingSeats) + 1);
                for(int j = 0; j < reverseDates.size(); j++){
                    ReverseDate reverseDate = reverseDates.get(j);
                    if(selectedSchedule.iCLID.equals(reverseDate.id)){
                        if(reverseDate.setNum > 1){
                            reverseDate.setNum--;
                            reverseAdapter.notifyDataSetChanged();
                        }
                        else if(reverseDate.setNum == 1){
                            // Entries are only created when no id matches, so ids are unique and
                            // at most one entry is removed.
                            reverseDates.remove(j);
                            reverseAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            selectNumText.setText(String.valueOf(selectedNum));
            // The count shown is the cap minus this slot's selection, so iSeat 10 with 3 selected
            // shows 7.
            seatText.setText(String.format(getString(R.string.str_seat_num), String.valueOf(maxLimit - selectedNum)));

            //计算总价
            totalPrice = 0;
            // The total is rebuilt from the whole list; entries of 2 and 1 seats at price 50 give
            // 150.
            for(int v = 0; v < reverseDates.size(); v++){
                totalPrice = DoubleUtils.add(totalPrice,
                        reverseDates.get(v).setNum * Double.valueOf(course.dPrice));
            }
            // Formatted to two decimals, so 150 shows as "150.00" inside str_price.
            totalPriceText.setText(String.format(getString(R.string.str_price), String.format("%.2f", totalPrice)));
        }
    }

    /**
     * 淡入效果，动画开始时更新文字
     */
    private void animateText(final String str, final Object obj) {
        // obj is an Object, so any target with an alpha property can fade, but only a TextView
        // gets the new text.
        ObjectAnimator animator = ObjectAnimator.ofFloat(obj, "alpha", 0.2f, 1.0f);
        animator.setDuration(600);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (obj instanceof TextView)
                    ((TextView) obj).setText(str);  // 启动动画时改变文字
            }
        });
        animator.start();
    }

}
