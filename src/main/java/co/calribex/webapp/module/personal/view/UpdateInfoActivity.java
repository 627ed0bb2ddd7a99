/*
 * Edits one profile field, chosen by the intent extra updateType (sFirstName, sSex or sPhone);
 * dispatchUpdateType sets up each field's own layout. The complete button validates the input and
 * calls ProfilePresenter, which reports back through the PersonalView callbacks. On success the
 * value is stored in UserPrefs and returned to the caller with result code 1, 2 or 3, and the
 * screen finishes. The phone path takes two steps: sendIdentifyCode leads to showCodeSent, which
 * starts a 60-second resend countdown; complete then validates the code, and showValidateResult
 * sends the update. An sFirstName change also posts an update event so listeners reload user info.
 */
package co.calribex.webapp.module.personal.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import co.calribex.webapp.R;
import co.calribex.webapp.base.BaseActivity;
import co.calribex.webapp.common.utils.StringUtils;
import co.calribex.webapp.entity.UpdateUserJson;
import co.calribex.webapp.entity.eventbus.MessageEvent;
import co.calribex.webapp.module.personal.contract.PersonalContract;
import co.calribex.webapp.module.personal.presenter.ProfilePresenter;
import co.calribex.webapp.prefs.UserPrefs;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class UpdateInfoActivity extends BaseActivity<ProfilePresenter> implements PersonalContract.PersonalView {
    private String selectedSex, updateType;

    /**
     * Seconds left. The timer task posts the current value and then decrements it, and the handler
     * restores 60 when it reaches 0.
     */
    private int countdown = 60;
    private Timer countdownTimer;
    /**
     * True from showCodeSent until the countdown ends; while it is true, send-code taps only move
     * focus.
     */
    private boolean codeSending;
    private Button sendCodeButton;
    // Shows the remaining seconds on the send-code button and resets it when the countdown reaches zero
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            sendCodeButton.setText(String.format(getString(R.string.str_countdown), msg.what));
            // Example: messages arrive every second with what = 60, 59, … 0, so the button counts
            // for 60 seconds over 61 messages. At 0 the timer is cancelled and the state reset, so
            // a new code can be requested.
            if (msg.what == 0) {
                countdownTimer.cancel();
                countdownTimer = null;
                codeSending = false;
                countdown = 60;
                sendCodeButton.setText(getString(R.string.str_get_code));
            }
        }
    };

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setBackButton();
        setFirstRightButton(getString(R.string.str_complete), this);
        dispatchUpdateType();
    }

    @Override
    protected void initPresenter() {
        mPresenter = new ProfilePresenter();
        mPresenter.attachView(this);
    }

    private void dispatchUpdateType() {
        updateType = (String) getValueFromIntent("updateType");
        // A missing updateType makes this switch throw NullPointerException; an unknown value sets
        // no layout at all.
        switch (updateType) {
            case "sFirstName":
                initNickView();
                break;
            case "sSex":
                initSexView();
                break;
            case "sPhone":
                initPhoneView();
                break;
        }
    }

    @Override
    protected void initWidgetClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_title:
                onBackPressed();
                break;
            case R.id.tv_right_first_title:
                switch (updateType) {
                    case "sFirstName":
                        // Empty input only shows a hint; the field's text is read again when it is
                        // sent.
                        if (StringUtils.isEmpty(((EditText) findViewById(R.id.et_nick)).getText().toString())) {
                            showShortToast(getString(R.string.str_update_nick_hint));
                        } else {
                            mPresenter.updateProfile("sFirstName", ((EditText) findViewById(R.id.et_nick)).getText().toString());
                        }
                        break;
                    case "sSex":
                        // selectedSex is set only by tapping a choice, so a value preselected from
                        // the intent still needs a tap before completing.
                        if (StringUtils.isNull(selectedSex) || StringUtils.isEmpty(selectedSex)) {
                            showShortToast(R.string.str_update_sex_hint);
                        } else {
                            mPresenter.updateProfile("sSex", selectedSex);
                        }
                        break;
                    // Phone changes are not sent directly. The code is validated first, and
                    // showValidateResult then sends the update.
                    case "sPhone":
                        if (!StringUtils.isPhoneNumber(((EditText) findViewById(R.id.et_phone)).getText().toString())) {
                            showShortToast(getString(R.string.str_phone_hint));
                        } else if (StringUtils.isEmpty(((EditText) findViewById(R.id.et_code)).getText().toString())) {
                            showShortToast(getString(R.string.str_validcode_hint));
                        } else {
                            mPresenter.validateIdentifyCode(((EditText) findViewById(R.id.et_phone)).getText().toString(), ((EditText) findViewById(R.id.et_code)).getText().toString());
                        }
                        break;
                }
                break;
            case R.id.lly_man:
            case R.id.lly_women:
                updateSexSelection(v.getId());
                break;
            case R.id.btn_sendcode:
                // An invalid number moves focus to the phone field; a valid one moves it to the
                // code field and requests a code unless a countdown is running.
                if (!StringUtils.isPhoneNumber(((EditText) findViewById(R.id.et_phone)).getText().toString())) {
                    showShortToast(R.string.str_phone_hint);
                    findViewById(R.id.et_phone).setFocusable(true);
                    findViewById(R.id.et_phone).requestFocus();
                } else {
                    findViewById(R.id.et_code).setFocusable(true);
                    findViewById(R.id.et_code).requestFocus();
                    if (!codeSending) {
                        mPresenter.sendIdentifyCode(((EditText) findViewById(R.id.et_phone)).getText().toString());
                    }
                }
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

    @Override
    public void showCodeSent() {
        codeSending = true;
        // A second reply (two taps before the first reply) replaces the running countdown.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // The task runs on the timer's thread, so it only posts the number to countdownHandler,
        // which changes the button on the main thread.
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdownHandler.sendEmptyMessage(countdown--);
            }
        }, 0, 1000);
        showShortToast(getString(R.string.str_sendcode_hint));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // Also drops ticks already queued, so handleMessage does not run after the screen is
        // destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void showSendCodeError() {
        showShortToast(getString(R.string.str_getcode_error_hint));
    }

    @Override
    public void showValidateResult(String validResult) {
        // Any reply containing "error" counts as a wrong code. Anything else sends the update with
        // the phone field's current text.
        if (validResult.contains("error")) {
            showShortToast(getString(R.string.str_invalidcode_hint));
        } else {
            mPresenter.updateProfile("sPhone", ((EditText) findViewById(R.id.et_phone)).getText().toString());
        }
    }

    @Override
    public void showValidateCodeError() {
        showShortToast(getString(R.string.str_invalidcode_hint));
    }

    @Override
    public void showUpdateSuccess(UpdateUserJson json) {
        // Each field returns its own result code (1 sFirstName, 2 sSex, 3 sPhone) on the launching
        // intent, with the new value added under the field key.
        if ("success".equals(json.status)) {
            switch (updateType) {
                case "sFirstName":
                    UserPrefs.getInstance().putString("sFirstName", ((EditText) findViewById(R.id.et_nick)).getText().toString());
                    Intent data = getIntent();
                    data.putExtra("sFirstName", ((EditText) findViewById(R.id.et_nick)).getText().toString());
                    setResult(1, data);
                    MessageEvent event = new MessageEvent();
                    // Only the sFirstName change posts update, which MyselfFragment handles by
                    // reloading user info.
                    event.eventType = "update";
                    EventBus.getDefault().post(event);
                    finish();
                    break;
                case "sSex":
                    UserPrefs.getInstance().putString("sSex", selectedSex);
                    Intent data1 = getIntent();
                    data1.putExtra("sSex", selectedSex);
                    setResult(2, data1);
                    finish();
                    break;
                case "sPhone":
                    UserPrefs.getInstance().putString("sPhone", ((EditText) findViewById(R.id.et_phone)).getText().toString());
                    Intent data2 = getIntent();
                    data2.putExtra("sPhone", ((EditText) findViewById(R.id.et_phone)).getText().toString());
                    setResult(3, data2);
                    finish();
                    break;
            }
        } else {
            // A fail with status_id same_phone means the number is already in use; every other
            // failure gets the generic error hint.
            if ("same_phone".equals(json.status_id) && "fail".equals(json.status)) {
                showShortToast(getString(R.string.str_exist_phone_hint));
            } else {
                showShortToast(getString(R.string.str_update_error_hint));
            }
        }
    }

    @Override
    public void showUpdateError() {
        showShortToast(getString(R.string.str_update_error_hint));
    }

    /**
     * selectedSex holds the localized man or women string, which is what gets sent and stored.
     * initSexView matches the incoming value against the same strings.
     */
    private void updateSexSelection(int id) {
        switch (id) {
            case R.id.lly_man:
                findViewById(R.id.iv_man).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_women).setVisibility(View.GONE);
                selectedSex = getString(R.string.str_man);
                break;
            case R.id.lly_women:
                findViewById(R.id.iv_man).setVisibility(View.GONE);
                findViewById(R.id.iv_women).setVisibility(View.VISIBLE);
                selectedSex = getString(R.string.str_women);
                break;
        }
    }

    private void initNickView() {
        setTitle(getString(R.string.str_nick));
        setBaseContentView(R.layout.layout_update_nick);
        String content = (String) getValueFromIntent("updateContent");
        // Null or the not-set placeholder leaves the field empty; otherwise the text is prefilled
        // with the cursor placed after it.
        if (!getString(R.string.str_nosetting).equals(content) && StringUtils.isNotNull(content)) {
            ((EditText) findViewById(R.id.et_nick)).setText(content);
            ((EditText) findViewById(R.id.et_nick)).setSelection(content.length());
        }
    }

    private void initSexView() {
        hideKeyBoard();
        setTitle(getString(R.string.str_sex));
        setBaseContentView(R.layout.layout_update_sex);
        findViewById(R.id.lly_man).setOnClickListener(this);
        findViewById(R.id.lly_women).setOnClickListener(this);
        String content = (String) getValueFromIntent("updateContent");
        // Only the check mark is restored; selectedSex stays unset until a tap.
        if (StringUtils.isNotNull(content)) {
            if (getString(R.string.str_man).equals(content)) {
                findViewById(R.id.iv_man).setVisibility(View.VISIBLE);
            } else if (getString(R.string.str_women).equals(content)) {
                findViewById(R.id.iv_women).setVisibility(View.VISIBLE);
            }
        }
    }

    private void initPhoneView() {
        setTitle(getString(R.string.str_phone));
        setBaseContentView(R.layout.layout_update_phone);
        // sendCodeButton is assigned only here, and countdownHandler writes its text.
        sendCodeButton = (Button) findViewById(R.id.btn_sendcode);
        String content = (String) getValueFromIntent("updateContent");
        // Unless the not-set placeholder was passed, the current number is prefilled, focused and
        // the keyboard opened.
        if (!getString(R.string.str_nosetting).equals(content)) {
            ((EditText) findViewById(R.id.et_phone)).setText(content);
            findViewById(R.id.et_phone).setFocusable(true);
            findViewById(R.id.et_phone).requestFocus();
            showKeyBoard();
        }
        sendCodeButton.setOnClickListener(this);
    }
}
