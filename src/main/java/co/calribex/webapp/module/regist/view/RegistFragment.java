/*
 * Registration screen for a LoginRegistActivity host. Tapping send code checks the phone number
 * and asks the presenter for a code; a positive answer starts a one-second Timer whose ticks go
 * through RegistHandler to count down on the button and clear the counting flag at zero. Tapping
 * register checks the phone and code and verifies the code first. Only when the code is accepted
 * does it check the password and send the registration, and a successful or duplicate-phone result
 * posts a LoginModel on EventBus. onDestroy stops the timer and drops queued ticks.
 */
package co.calribex.webapp.module.regist.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.calribex.webapp.R;
import co.calribex.webapp.base.BaseFragment;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.entity.LoginModel;
import co.calribex.webapp.module.login.view.LoginRegistActivity;
import co.calribex.webapp.module.regist.contract.RegistContract;
import co.calribex.webapp.module.regist.presenter.RegistPresenter;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册界面fragment
 */

public class RegistFragment extends BaseFragment<RegistPresenter> implements View.OnClickListener,
        RegistContract.RegistView{

    private EditText passwordEdit, codeEdit, phoneEdit;
    private Button registButton, sendCodeButton;
    private ImageView loadingImage;
    private LinearLayout loadingLayout;

    private View rootView;
    private AnimationDrawable loadingAnimation;

    /**
     * Seconds left, sent as the message what value on each tick; reset to 60 when a tick of 0
     * arrives.
     */
    private int countdown = 60;//倒计时计数
    /**
     * True from a successful code request until the countdown reaches 0; while set, further
     * send-code taps do not request a new code.
     */
    private boolean counting;
    private Timer timer;
    private LoginRegistActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a LoginRegistActivity or this cast throws; its toast methods show every
        // message on this screen.
        activity = (LoginRegistActivity) context;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new RegistPresenter();
        mPresenter.setPresenter(this);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across view recreation, and an old one is detached from its parent
        // because a view can have only one.
        if (rootView == null) {
            // 如果rootView为null就新建一个rootView对象
            rootView = inflater.inflate(R.layout.fragment_regist, container, false);
        }else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                // 把当前的rootView从父控件中移除
                parent.removeView(rootView);
            }
        }
        // 需要返回view
        return rootView;
    }

    @Override
    protected void initView() {
        passwordEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        codeEdit = (EditText) rootView.findViewById(R.id.et_code);
        phoneEdit = (EditText) rootView.findViewById(R.id.et_phone);
        registButton = (Button) rootView.findViewById(R.id.btn_regist);
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        sendCodeButton = (Button) rootView.findViewById(R.id.btn_sendcode);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.lly_loading);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        sendCodeButton.setOnClickListener(this);
        registButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sendcode://获取验证码
                if (!CheckUtils.isPhoneNumber(phoneEdit.getText().toString())) {
                    activity.showShortToast(getString(R.string.str_phone_hint));
                    phoneEdit.setFocusable(true);
                    phoneEdit.requestFocus();
                } else {
                    codeEdit.setFocusable(true);
                    codeEdit.requestFocus();
                    if (!counting) {
                        mPresenter.requestCode(phoneEdit.getText().toString());
                    }
                }
                break;
            case R.id.btn_regist://注册
                if (!CheckUtils.isPhoneNumber(phoneEdit.getText().toString())) {
                    activity.showShortToast(getString(R.string.str_phone_hint));
                } else {
                    if (CheckUtils.isEmpty(codeEdit.getText().toString())) {
                        activity.showShortToast(getString(R.string.str_validcode_hint));
                    } else {
                        // Register first verifies the code; registration itself is sent from
                        // showVerifyResult once the code is accepted.
                        mPresenter.verifyCode(phoneEdit.getText().toString(), codeEdit.getText().toString());
                    }
                }
                break;
        }
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // The animation is the image's background drawable, so the layout must give iv_loading an
        // AnimationDrawable background.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        loadingAnimation.start();
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        // This relies on showLoading having run first, since loadingAnimation is null otherwise;
        // the presenter shows loading before every verify and register request whose callback
        // later hides it.
        loadingAnimation.stop();
        loadingAnimation = null;
    }

    @Override
    public void showCodeSent() {
        counting = true;
        // A second reply (two taps before the first reply) replaces the running countdown.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The Timer thread cannot touch views, so each tick sends countdown as a message to the
        // handler and then decrements it. With no delay and a one-second period the button shows
        // 60, 59 and so on down to 0, and the 0 tick stops the timer.
        timer.schedule(new TimerTask() {@Override public void run() {
            handler.sendEmptyMessage(countdown--);
        }}, 0, 1000);
        activity.showShortToast(getString(R.string.str_sendcode_hint));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen, so no tick reaches a detached fragment.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void showCodeError() {
        activity.showShortToast(getString(R.string.str_getcode_error_hint));
    }

    @Override
    public void showVerifyResult(String status) {
        // Any status containing "error" means the code was rejected.
        if (status.contains("error")) {
            activity.showShortToast(getString(R.string.str_invalidcode_hint));
        }else{//验证码有效
            // Passwords are checked only after the code passes: an empty one shows one hint, fewer
            // than six characters such as "abc" shows the length hint, and anything else is
            // registered.
            if(CheckUtils.isEmpty(passwordEdit.getText().toString())){
                activity.showShortToast(getString(R.string.str_regist_pwd_hint));
            }else if(CheckUtils.isNotEmpty(passwordEdit.getText().toString())
                    && passwordEdit.getText().length()<6){
                activity.showShortToast(getString(R.string.str_regist_pwd_length));
            }else{
                mPresenter.register(phoneEdit.getText().toString(),
                        passwordEdit.getText().toString());
            }
        }
    }

    @Override
    public void showVerifyError() {
        activity.showShortToast(getString(R.string.str_invalidcode_hint));
    }

    @Override
    public void showRegisterResult(String status, String statusId) {
        if ("success".equals(status)) {
            // A what of 0 runs the handler's end-of-countdown branch, stopping any timer and
            // restoring the send-code button.
            handler.sendEmptyMessage(0);
            activity.showLongToast(getString(R.string.str_regist_success_hint));
            EventBus.getDefault().post(new LoginModel(phoneEdit.getText().toString(), passwordEdit.getText().toString()));
            //清空所有登录信息
            phoneEdit.setText("");
            passwordEdit.setText("");
            codeEdit.setText("");
        } else {
            if ("same_phone".equals(statusId) && "fail".equals(status)) {
                activity.showShortToast(getString(R.string.str_login_exist_hint));//手机号已被注册
                // Password and code are cleared before posting, so the LoginModel carries the
                // phone with an empty password; the phone is cleared only after the post.
                passwordEdit.setText("");
                codeEdit.setText("");
                EventBus.getDefault().post(new LoginModel(phoneEdit.getText().toString(), passwordEdit.getText().toString()));
                phoneEdit.setText("");
            } else {
                activity.showLongToast(getString(R.string.str_regist_error_hint));
            }
        }
    }

    @Override
    public void showRegisterError() {
        activity.showLongToast(getString(R.string.str_regist_error_hint));
    }

    /**
     * Holds the fragment through a weak reference, so queued ticks do not keep it reachable;
     * messages arriving after it is collected are ignored.
     */
    private static class RegistHandler extends Handler{
        private final WeakReference<RegistFragment> fragmentRef;

        public RegistHandler(RegistFragment fragment){
            fragmentRef = new WeakReference<RegistFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RegistFragment fragment = fragmentRef.get();
            if (fragment != null){
                // msg.what is the seconds left, shown through the str_countdown format.
                fragment.sendCodeButton.setText(String.format(fragment.activity.getString(R.string.str_countdown), msg.what));
                if (msg.what == 0){
                    // 倒计时可能已结束，计时器已被置空
                    if (fragment.timer != null) {
                        fragment.timer.cancel();
                        fragment.timer = null;
                    }
                    fragment.counting = false;
                    // Resetting here lets the next code request count from 60 again.
                    fragment.countdown = 60;
                    fragment.sendCodeButton.setText(fragment.getString(R.string.str_get_code));
                }
            }
        }
    }
    /**
     * Built during construction, so handleMessage runs on the thread that constructs the fragment.
     */
    private final RegistHandler handler = new RegistHandler(this);
}
