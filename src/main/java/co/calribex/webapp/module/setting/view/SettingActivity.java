/*
 * Settings screen that shows the nickname or a not-logged-in label, the stored city and a
 * notification switch backed by SystemPrefs, with entries that open the profile, login, scanner,
 * about and terms screens. initViews sets the layout, registers with EventBus, binds views, loads
 * settings and attaches listeners in that order, and onDestroy unregisters. Login state is cached
 * in isLogin and read from UserPrefs both at start and on every activity result. After a login
 * started here, the back label and the back key finish with result 1. Logging out clears
 * UserPrefs, sets result 10 and posts an "exit" MessageEvent.
 */
package co.calribex.webapp.module.setting.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.calribex.webapp.R;
import co.calribex.webapp.base.BaseActivity;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.ScreenUtils;
import co.calribex.webapp.common.views.SwitchButton;
import co.calribex.webapp.entity.eventbus.MessageEvent;
import co.calribex.webapp.module.about.view.AboutActivity;
import co.calribex.webapp.module.clause.view.ClauseActivity;
import co.calribex.webapp.module.login.view.LoginRegistActivity;
import co.calribex.webapp.module.personal.view.MySelfActivity;
import co.calribex.webapp.module.setting.contract.SettingView;
import co.calribex.webapp.module.setting.presenter.SettingPresenterImpl;
import co.calribex.webapp.prefs.SystemPrefs;
import co.calribex.webapp.prefs.UserPrefs;
import co.calribex.zxing.activity.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 设置
 */
public class SettingActivity extends BaseActivity<SettingPresenterImpl> implements SettingView {

    private Button exitButton;
    private TextView nickTextView;
    private TextView leftTitleTextView;
    private LinearLayout meInfoLayout;
    private LinearLayout cityLayout;
    private LinearLayout clauseLayout;
    private LinearLayout aboutLayout;
    private LinearLayout scanLayout;
    private SwitchButton notificationSwitch;
    /**
     * Cached copy of the UserPrefs flag user_is_login. It decides between the profile and login
     * screens and whether the exit button shows.
     */
    private boolean isLogin;
    /**
     * Request code for the scanner. It is 0, so it stays apart from request code 1, which is used
     * for login.
     */
    private final static int SCAN_REQUEST_CODE = 0;
    /**
     * Set only when login returns with result 1. From then on, back navigation finishes with
     * result 1 instead of the default handling.
     */
    private boolean shouldFinishWithResult;
    /**
     * Made visible while the exit prompt is open and hidden again on cancel.
     */
    private View titleBar;
    /**
     * Inflated once in bindViews and reused as the content of every ticket popup.
     */
    private View ticketDialogView;
    /**
     * Replaced by a new PopupWindow each time showTicketDialog runs.
     */
    private PopupWindow popupWindow;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The layout must be set before bindViews, because findViewById searches this content.
        setContentView(R.layout.act_setting);
        EventBus.getDefault().register(this);
        bindViews();
        // initSettings reads isLogin, which loadUserInfo sets, and it needs the fields that
        // bindViews has filled.
        initSettings();
        initClickListeners();
    }

    @Override
    protected void initPresenter() {
        mPresenter = new SettingPresenterImpl();
        // Hands this activity to the presenter as its view.
        mPresenter.setPresenter(this);
    }

    private void bindViews() {
        titleBar = findViewById(R.id.view_tb);
        exitButton = (Button) findViewById(R.id.btn_exit);
        nickTextView = (TextView) findViewById(R.id.tv_nick);
        leftTitleTextView = (TextView) findViewById(R.id.tv_left_title);
        meInfoLayout = (LinearLayout) findViewById(R.id.lly_me_info);
        cityLayout = (LinearLayout) findViewById(R.id.lly_city);
        clauseLayout = (LinearLayout) findViewById(R.id.lly_caluse);
        aboutLayout = (LinearLayout) findViewById(R.id.lly_about);
        scanLayout = (LinearLayout) findViewById(R.id.lly_scan);
        notificationSwitch = (SwitchButton) findViewById(R.id.sbtn_notification);
        // Inflated with a null root, so the XML root's layout parameters are not applied; the
        // popup later sizes the view with WRAP_CONTENT.
        ticketDialogView = this.getLayoutInflater().inflate(R.layout.layout_ticket_dialog, null, false);
        initTitleBarPadding();
    }

    /**
     * Moves the title bar down by the status bar height, so a 24 px status bar gives a 24 px top
     * margin. The cast needs the view to carry MarginLayoutParams, otherwise it throws
     * ClassCastException.
     */
    private void initTitleBarPadding() {
        RelativeLayout rootTitleLayout = (RelativeLayout)findViewById(R.id.rl_root_title_base);
        int padding = ScreenUtils.getStatusBarHeight(this);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootTitleLayout.getLayoutParams();
        layoutParams.setMargins(0, padding, 0,0);
        rootTitleLayout.setLayoutParams(layoutParams);
    }

    private void initSettings() {
        loadUserInfo();
        //开关配置
        float height = 25 * getResources().getDisplayMetrics().density;
        // The thumb is 25 dp square in pixels, so a density of 2.0 gives 50 px.
        notificationSwitch.setThumbSize(new PointF(height, height));
        // With the animation off, the switch jumps straight to its saved position; 250 ms is
        // restored afterwards for user toggles.
        notificationSwitch.setAnimationDuration(0);
        // This runs before initClickListeners attaches the change listener, so restoring the state
        // does not write back to SystemPrefs. A missing value means off.
        if (SystemPrefs.getInstance().getBoolean("receiveInformation", false)) {
            notificationSwitch.setChecked(true);
        } else {
            notificationSwitch.setChecked(false);
        }
        notificationSwitch.setAnimationDuration(250);
        // The exit button shows only for a logged-in user.
        if (isLogin) {
            exitButton.setVisibility(View.VISIBLE);
        } else {
            exitButton.setVisibility(View.GONE);
        }
    }

    private void initClickListeners() {
        leftTitleTextView.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        meInfoLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        clauseLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        // Each toggle stores the new state at once under receiveInformation.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SystemPrefs.getInstance().putBoolean("receiveInformation", isChecked);
            }
        });
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        UserPrefs userPrefs = UserPrefs.getInstance();
        SystemPrefs systemPrefs = SystemPrefs.getInstance();
        // A missing login flag counts as logged out.
        isLogin = userPrefs.getBoolean("user_is_login", false);
        if (isLogin) {
            nickTextView.setText(userPrefs.getString("sFirstName"));
        } else {
            nickTextView.setText(getString(R.string.str_nologin));
        }
        // An empty or missing currentCity shows the location-error text instead.
        if (CheckUtils.isNotEmpty(systemPrefs.getString("currentCity", ""))) {
            ((TextView) findViewById(R.id.tv_city)).setText(systemPrefs.getString("currentCity"));
        } else {
            ((TextView) findViewById(R.id.tv_city)).setText(getString(R.string.str_location_error));
        }
    }

    @Override
    protected void initWidgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title:
                // After a login from this screen, the back label finishes with result 1 so the
                // caller can react. Otherwise it acts like the back key.
                if (shouldFinishWithResult) {
                    setResult(1);
                    finish();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.lly_me_info:
                // Logged-in users open their profile. Everyone else goes to login with request
                // code 1, and onActivityResult handles the result.
                if (isLogin) {
                    //嘉宾已登录
                    startActivityByClass(MySelfActivity.class);
                } else {
                    startActivityForResult(new Intent(this, LoginRegistActivity.class), 1);
                }
                break;
            case R.id.lly_scan:
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, SCAN_REQUEST_CODE);
                break;
            case R.id.lly_about:
                startActivityByClass(AboutActivity.class);
                break;
            case R.id.lly_caluse:
                //查看用户协议
                startActivityByClass(ClauseActivity.class);
                break;
            case R.id.btn_exit:
                // The prompt opens and titleBar becomes visible; the listener set next decides
                // what confirm and cancel do.
                showPromptDialogWithAll(getResources().getString(R.string.str_exit_hint));
                titleBar.setVisibility(View.VISIBLE);
                setOnPopupListener(new PopupListener() {
                    @Override
                    public void onConfirm(PopupWindow popupWindow) {
                        //退出登录成功后的操作
                        popupWindow.dismiss();
                        //清除本地用户信息
                        UserPrefs.getInstance().clear();
                        // Runs after UserPrefs is cleared. Result 10 tells the caller, and the
                        // "exit" event tells subscribers, that the user logged out.
                        SettingActivity.this.setResult(10);
                        MessageEvent messageEvent = new MessageEvent();
                        messageEvent.eventType = "exit";
                        EventBus.getDefault().post(messageEvent);
                        SettingActivity.this.finish();
                    }
                    @Override
                    public void onCancel(PopupWindow popupWindow) {
                        popupWindow.dismiss();
                        // Cancel closes the prompt and hides titleBar again, which undoes the
                        // change made when the prompt opened.
                        titleBar.setVisibility(View.GONE);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread for every posted MessageEvent, including this screen's own "exit"
     * event. Only the type "update" refreshes the nickname from UserPrefs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdatePersonInfo(MessageEvent event) {
        if (TextUtils.equals("update", event.eventType)) {
            nickTextView.setText(UserPrefs.getInstance().getString("sFirstName"));
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * Shows the shared ticket view centred over parentView. The popup is focusable (last
     * constructor argument true), and outside touches are enabled.
     */
    private void showTicketDialog() {
        popupWindow = new PopupWindow(ticketDialogView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.popupWindowAnimation);
        popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    /**
     * The back key after a login from here finishes with result 1 and consumes the event. Every
     * other key, and back without that flag, gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK && shouldFinishWithResult) {
            setResult(1);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-read on every returning screen, whatever its request code.
        isLogin = UserPrefs.getInstance().getBoolean("user_is_login", false);
        // Request 1 with result 1 means login succeeded. The nickname becomes the first name, or
        // the not-set text when that is empty; the exit button appears, and back will finish with
        // result 1.
        if (1 == requestCode && 1 == resultCode) {
            String userName = TextUtils.isEmpty(UserPrefs.getInstance().getString("sFirstName", "")) ? getString(R.string.str_nosetting) : UserPrefs.getInstance().getString("sFirstName");
            nickTextView.setText(userName);
            exitButton.setVisibility(View.VISIBLE);
            shouldFinishWithResult = true;
        }

        //处理扫描结果(在界面上显示)
        if (resultCode == RESULT_OK && requestCode == SCAN_REQUEST_CODE) {
            Bundle bundle = data.getExtras();
            if (CheckUtils.isNotEmpty(bundle)) {
                showShortToast("扫描结果是：" + bundle.getString("result"));
                showTicketDialog();
            }
        }
    }



    @Override
    protected void onDestroy() {
        // Matches the register call in initViews, so events stop reaching this activity once it is
        // destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
