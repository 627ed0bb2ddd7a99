package co.calribex.webapp.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import co.calribex.webapp.R;

/**
 * Base of all screens. onCreate sets the base layout (title bar above a content frame), then calls
 * initPresenter() and initViews(savedInstanceState). Clicks on views given {@code this} as their
 * listener arrive in initWidgetClick(View). A screen may also replace the whole base layout with
 * setContentView; parentView stays usable as a popup anchor either way.
 */
public abstract class BaseActivity<P extends PresenterHolder> extends FragmentActivity implements View.OnClickListener {

    protected P mPresenter;

    /**
     * Root view of the window, the anchor for popups.
     */
    public View parentView;

    /**
     * Left button of the title bar (tv_left_title).
     */
    protected TextView btnLeft;

    private View titleBar;
    private TextView firstRightButton;
    private FrameLayout contentLayout;
    private boolean titleSet;
    private Dialog loadingDialog;
    private PopupListener popupListener;

    public interface PopupListener {
        void onConfirm(PopupWindow popupWindow);

        void onCancel(PopupWindow popupWindow);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status bar: the base layout fits below it; screens with their own layout
        // push their title bar down by the status-bar height themselves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.setContentView(R.layout.act_base);
        parentView = getWindow().getDecorView();
        titleBar = findViewById(R.id.rl_root_title_base);
        btnLeft = (TextView) findViewById(R.id.tv_left_title);
        firstRightButton = (TextView) findViewById(R.id.tv_right_first_title);
        contentLayout = (FrameLayout) findViewById(R.id.fl_base_content);
        initPresenter();
        initViews(savedInstanceState);
    }

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initPresenter();

    protected abstract void initWidgetClick(View v);

    @Override
    public void onClick(View v) {
        initWidgetClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        // Results that arrive after the screen is gone are dropped by the presenters.
        if (mPresenter != null) {
            mPresenter.setPresenter(null);
        }
    }

    /**
     * Fills the content frame below the title bar with the given layout.
     */
    protected void setBaseContentView(int layoutResId) {
        contentLayout.removeAllViews();
        getLayoutInflater().inflate(layoutResId, contentLayout, true);
    }

    protected void hideBaseTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleSet = true;
        super.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        titleSet = true;
        super.setTitle(titleId);
    }

    /**
     * Shows a title set through setTitle in the current tv_title. Also runs after onCreate, so a
     * title set before the screen's own setContentView reaches its title bar.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        if (titleSet && titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The left title button becomes a back button; its click arrives as R.id.tv_left_title.
     */
    protected void setBackButton() {
        btnLeft.setText(R.string.core_back);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(this);
    }

    protected void setLeftButton(String text) {
        btnLeft.setText(text);
        btnLeft.setVisibility(View.VISIBLE);
    }

    protected void setFirstRightButton(int drawableRes, View.OnClickListener listener) {
        firstRightButton.setText("");
        firstRightButton.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        firstRightButton.setVisibility(View.VISIBLE);
        firstRightButton.setOnClickListener(listener);
    }

    protected void setFirstRightButton(String text, View.OnClickListener listener) {
        firstRightButton.setText(text);
        firstRightButton.setVisibility(View.VISIBLE);
        firstRightButton.setOnClickListener(listener);
    }

    protected void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.layout_loading_dialog);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            ImageView loadingImage = (ImageView) loadingDialog.findViewById(R.id.iv_loading_dialog);
            ((AnimationDrawable) loadingImage.getBackground()).start();
        }
    }

    /**
     * Safe to call when no dialog is showing.
     */
    protected void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            ImageView loadingImage = (ImageView) loadingDialog.findViewById(R.id.iv_loading_dialog);
            ((AnimationDrawable) loadingImage.getBackground()).stop();
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows a prompt with the message and both a confirm and a cancel button. The buttons call the
     * listener set through setOnPopupListener (read when clicked); the listener dismisses the
     * popup. Without a listener a button just closes the popup.
     */
    protected void showPromptDialogWithAll(String message) {
        View promptView = getLayoutInflater().inflate(R.layout.layout_prompt_dialog, null, false);
        final PopupWindow promptWindow = new PopupWindow(promptView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        promptWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) promptView.findViewById(R.id.tv_prompt_message)).setText(message);
        promptView.findViewById(R.id.tv_prompt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupListener != null) {
                    popupListener.onConfirm(promptWindow);
                } else {
                    promptWindow.dismiss();
                }
            }
        });
        promptView.findViewById(R.id.tv_prompt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupListener != null) {
                    popupListener.onCancel(promptWindow);
                } else {
                    promptWindow.dismiss();
                }
            }
        });
        promptWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    protected void setOnPopupListener(PopupListener listener) {
        this.popupListener = listener;
    }

    public void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showShortToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void startActivityByClass(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startActivityByClass(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(extras);
        startActivity(intent);
    }

    protected void startActivityForResultByClass(Class<?> cls, int requestCode, Bundle extras) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(extras);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the intent extra stored under key, or null when there is none.
     */
    protected Object getValueFromIntent(String key) {
        Bundle extras = getIntent().getExtras();
        return extras == null ? null : extras.get(key);
    }

    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Shows the soft keyboard for the focused view.
     */
    protected void showKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        if (focused != null) {
            imm.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }
}
