/*
 * Runs the login page. The account form checks its two fields and hands them to the presenter. The
 * radio group starts a ShareSDK authorization, and its result reaches the presenter through a
 * Handler. Platform callbacks and the handler share two things: the requesting flag, which blocks
 * a second authorization until one ends, and the loginType code, which the handler sends along
 * with the platform's user id and token. The presenter answers through the LoginView methods. Both
 * success paths set the JPush alias, post a "login" EventBus event and close the host activity.
 * initView must run before setListener and before any view callback, since both use the views it
 * binds.
 */
package co.calribex.webapp.module.login.view;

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
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import co.calribex.webapp.R;
import co.calribex.webapp.base.BaseFragment;
import co.calribex.webapp.common.utils.AppLogger;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.common.utils.NetworkUtils;
import co.calribex.webapp.entity.User;
import co.calribex.webapp.entity.eventbus.MessageEvent;
import co.calribex.webapp.module.login.contract.LoginContract;
import co.calribex.webapp.module.login.presenter.LoginPresenter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class LoginFragment extends BaseFragment<LoginPresenter> implements LoginContract.LoginView {
    private View rootView;

    private EditText accountEdit;
    private EditText pwdEdit;
    private Button loginButton;
    private RadioGroup loginTypeGroup;
    private LinearLayout loadingLayout;
    private AnimationDrawable loadingAnimation;
    /**
     * Code string for the chosen platform. The radio listener sets it just before
     * loginWithPlatform, and LoginHandler reads it later; it keeps the last chosen value.
     */
    private String loginType;
    private ImageView loadingImage;
    /**
     * True from the start of a platform authorization until the listener reports a non-user-info
     * completion, an error or a cancel, or until showLoginError runs. While it is true, further
     * radio taps start nothing.
     */
    private boolean requesting;
    private LoginRegistActivity activity;
    /**
     * Built during field initialization, so it runs messages on the thread that creates the
     * fragment; here that is setupPager in the activity.
     */
    private final LoginHandler handler = new LoginHandler(this);

    /**
     * Every branch reaches the UI only through loginTypeGroup.post or handler, so no branch
     * touches views directly on the thread the callback arrives on.
     */
    private PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            // Only ACTION_USER_INFOR leads on to the server login. Any other completed action just
            // clears requesting.
            if (action == Platform.ACTION_USER_INFOR) {
                // The Platform itself is the payload; LoginHandler reads the user id and token
                // from its PlatformDb.
                final Message message = Message.obtain();
                message.obj = platform;
                handler.sendMessage(message);
            } else {
                requesting = false;
                loginTypeGroup.post(clearPlatform);
            }
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            requesting = false;
            loginTypeGroup.post(clearPlatform);
            AppLogger.logError("登录异常：" + throwable.getCause());
        }

        @Override
        public void onCancel(Platform platform, int action) {
            requesting = false;
            loginTypeGroup.post(clearPlatform);
        }
    };

    /** Unchecks the platform buttons, so that a tap on the platform that failed tries it again. */
    private final Runnable clearPlatform = new Runnable() {
        @Override
        public void run() {
            loginTypeGroup.clearCheck();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means this fragment can only be attached to a LoginRegistActivity; any other
        // host throws ClassCastException here.
        this.activity = (LoginRegistActivity) context;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new LoginPresenter();
        mPresenter.setPresenter(this);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is recreated. If it still has a parent from an
        // earlier attachment, it is detached first, because a view can have only one parent and
        // adding it again would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_login, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    protected void initView() {
        pwdEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        loginButton = (Button) rootView.findViewById(R.id.btn_login);
        accountEdit = (EditText) rootView.findViewById(R.id.et_account);
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        loginTypeGroup = (RadioGroup) rootView.findViewById(R.id.rg_login);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.lly_loading);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountEdit.getText().toString().trim();
                String pwd = pwdEdit.getText().toString().trim();
                // Both fields are trimmed, so input of only spaces counts as empty. The account is
                // checked before the password, so at most one toast shows.
                if (CheckUtils.isEmpty(account)) {
                    activity.showShortToast(getString(R.string.str_login_account_error));
                } else if (CheckUtils.isEmpty(pwd)) {
                    activity.showShortToast(getString(R.string.str_login_pwd_error));
                } else {
                    activity.hideKeyBoard();
                    // The third argument is 0 when CheckUtils.isPhoneNumber accepts the account
                    // and 1 for any other account.
                    if (CheckUtils.isPhoneNumber(account)) {
                        mPresenter.loginByAccount(account, pwd, 0);
                    } else {
                        mPresenter.loginByAccount(account, pwd, 1);
                    }
                }
            }
        });

        loginTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch sets loginType before loginWithPlatform, so the handler later sends
                // the code that matches the platform. clearCheck also fires this listener with
                // checkedId -1, which matches no case and does nothing.
                switch (checkedId) {
                    case R.id.rbtn_wechat:
                        loginType = "3";
                        loginWithPlatform(Wechat.NAME);
                        break;
                    case R.id.rbtn_qq:
                        loginType = "2";
                        loginWithPlatform(QQ.NAME);
                        break;
                    case R.id.rbtn_sina:
                        loginType = "4";
                        loginWithPlatform(SinaWeibo.NAME);
                        break;
                }
            }
        });
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // The loading image's background must be an AnimationDrawable, or this cast throws.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        loadingAnimation.start();
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        loadingAnimation.stop();
        loadingAnimation = null;
    }

    @Override
    public void showThirdPartySuccess(User user) {
        // Differs from showLoginSuccess only by the success toast. Both bind the JPush alias to
        // the user's iMID, set result 1, post a "login" MessageEvent and finish the activity.
        setJPushAlias(user.iMID);
        activity.showShortToast(getString(R.string.str_login_success));
        activity.setResult(1);
        final MessageEvent messageEvent = new MessageEvent();
        messageEvent.eventType = "login";
        EventBus.getDefault().post(messageEvent);
        activity.finish();
    }

    @Override
    public void showLoginSuccess(User user) {
        setJPushAlias(user.iMID);
        activity.setResult(1);
        final MessageEvent messageEvent = new MessageEvent();
        messageEvent.eventType = "login";
        EventBus.getDefault().post(messageEvent);
        activity.finish();
    }

    @Override
    public void showLoginFailure(String msg) {
        // Only the exact message "not-match" gets its own toast; every other message, null
        // included, shows the disable-error text.
        if ("not-match".equals(msg)) {
            activity.showShortToast(getString(R.string.str_notmatch_error));
        } else {
            activity.showShortToast(getString(R.string.str_disable_error));
        }
    }

    @Override
    public void showLoginError() {
        // Resets the third-party state so the user can pick a platform again. Here clearCheck runs
        // directly rather than being posted as in platformListener.
        requesting = false;
        loginTypeGroup.clearCheck();
        activity.showShortToast(getString(R.string.str_login_error));
    }

    /**
     * Static, and holding the fragment only weakly, so a queued message does not keep a discarded
     * fragment reachable. Once the fragment is collected, the message is dropped.
     */
    private static class LoginHandler extends Handler {
        private final WeakReference<LoginFragment> fragmentRef;

        public LoginHandler(LoginFragment fragment) {
            this.fragmentRef = new WeakReference<LoginFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final LoginFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // msg.obj is the Platform sent by platformListener.onComplete, the only place in
                // this class that sends to handler.
                Platform platform = (Platform) msg.obj;
                PlatformDb platformDb = platform.getDb();
                final String uid = platformDb.getUserId();
                final String token = platformDb.getToken();
                fragment.mPresenter.loginByThirdParty(fragment.loginType, uid, token);
            }
        }
    }

    private void loginWithPlatform(String platformName) {
        // With no network, no authorization starts and the check is undone, so the same button can
        // be tapped again.
        if (!NetworkUtils.isNetworkAvailable()) {
            activity.showShortToast(R.string.network_error);
            loginTypeGroup.post(clearPlatform);
            return;
        }

        // Taps that arrive while requesting is true are ignored, but they leave the tapped button
        // checked.
        if (!requesting) {
            requesting = true;
            Platform platform = ShareSDK.getPlatform(getActivity(), platformName);
            if (CheckUtils.isNotNull(platform)) {
                // Any valid authorization the platform already holds is removed first, so each
                // login goes through the platform again.
                if (platform.isValid()) {
                    platform.removeAccount();
                }
                platform.SSOSetting(false);
                platform.setPlatformActionListener(platformListener);
                // showUser(null) asks for the signed-in user's own profile; its completion arrives
                // in platformListener as ACTION_USER_INFOR.
                platform.showUser(null);
            }
        }
    }

    private void setJPushAlias(String alias) {
        Context context = activity.getApplicationContext();
        // No callback is passed, so the result of setting the alias is not observed here.
        JPushInterface.setAlias(context, alias, null);
    }

    /**
     * Called from LoginRegistActivity when a LoginModel event arrives. initView must have run
     * first, because both fields are bound there.
     */
    public void fillAccount(String account, String pwd) {
        accountEdit.setText(account);
        pwdEdit.setText(pwd);
    }
}
