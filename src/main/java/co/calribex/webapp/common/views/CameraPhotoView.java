/*
 * Transparent RelativeLayout holding an inflated menu with photo, camera and cancel buttons, slid
 * in and out by scrolling the layout's content with a Scroller. init builds the menu, records its
 * height once it is laid out, and scrolls the content by screenHeight so the menu starts hidden.
 * open and close start an animation through animateScroll. computeScroll advances it each frame
 * and keeps the scrolling flag, so open and close ignore calls while an animation runs. State
 * changes go to StatusListener, and photo and camera taps go to PhotoActionListener.
 */
package co.calribex.webapp.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import co.calribex.webapp.R;
import co.calribex.webapp.common.utils.ScreenUtils;

/**
 * 用于拍照和选照片的弹出框
 */
public class CameraPhotoView extends RelativeLayout {

    /**
     * Stays 0 until the runnable posted in init runs after layout, so an earlier open or close
     * animates by zero pixels.
     */
    private int menuHeight = 0;
    private boolean opened = false;
    public boolean enabled = true;
    private int duration = 500;             // 弹出动画的时间
    private int screenHeight;               // 屏幕高度
    private Scroller scroller;              // 用于向上、向下滚动的
    private boolean scrolling = false;      // 是否在滚动，滚动过程中不响应打开和关闭

    public StatusListener statusListener;
    public PhotoActionListener photoListener;

    public interface StatusListener {
        void onOpened();
        void onClosed();
    }

    public interface PhotoActionListener {
        void onPhotoClicked();
        void onCameraClicked();
    }

    public CameraPhotoView(Context context) {
        super(context, null, 0);
        init(context);
    }

    public CameraPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        // The view takes focus itself only when no child wants it.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        scroller = new Scroller(context);
        screenHeight = ScreenUtils.getScreenHeight(context);

        // Alpha 0, so the layout itself draws nothing behind the menu.
        setBackgroundColor(Color.argb(0,0,0,0));

        final View menuView;
        final Button btnPhoto;
        Button btnCamera;
        Button btnCancel;

        menuView = LayoutInflater.from(context).inflate(R.layout.view_cameraphoto, null);
        btnPhoto = (Button) menuView.findViewById(R.id.btn_photo);
        btnCamera = (Button) menuView.findViewById(R.id.btn_camera);
        btnCancel = (Button) menuView.findViewById(R.id.btn_cancel);

        btnPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No null check: setOnCameraPhotoListener must be called before the photo or
                // camera button can be tapped.
                photoListener.onPhotoClicked();
            }
        });

        btnCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                photoListener.onCameraClicked();
            }
        });

        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        LayoutParams menuLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(menuView, menuLayoutParams);

        menuView.post(new Runnable() {
            @Override
            public void run() {
                // 获取菜单的高度，后面动画需要用
                menuHeight = menuView.getHeight();
            }
        });

        // Shifts the content up by a full screen height so the menu starts out of view.
        scrollTo(0, screenHeight);
    }

    /**
     * 弹出框执行弹出和收缩时的动画
     *
     * @param start  开始位置（Y方向）
     * @param offset 滚动偏移
     * @param duration 滚动时间
     */
    private void animateScroll(int start, int offset, int duration) {
        // Set before the first frame, so a second open or close in the same frame is already
        // rejected.
        scrolling = true;
        scroller.startScroll(0, start, 0, offset, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame moves to the Scroller's interpolated position and schedules the next
            // frame until computeScrollOffset reports the end.
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            scrolling = true;
        } else {
            scrolling = false;
        }
        super.computeScroll();
    }

    /**
     * 是否处于打开的状态
     *
     * @return 是否处于打开的状态
     */
    public boolean isOpened() {
        return opened;
    }

    /**
     * 打开
     */
    public void open() {
        if (!opened) {
            if (!scrolling) {
                // Starts from -menuHeight and ends at 0. With menuHeight 300, scrollY runs from
                // -300 to 0 over 500 ms, after first jumping from the hidden position of
                // screenHeight.
                animateScroll(0 - menuHeight, menuHeight, duration);
                // opened and the listener change when the animation starts, not when it ends, so
                // isOpened reports the target state.
                opened = true;
                notifyStatus();
            }
        }
    }

    /**
     * 关闭
     */
    public void close() {
        if (opened) {
            if (!scrolling) {
                // Reverse of open: scrollY goes from 0 to -menuHeight, for example from 0 to -300.
                animateScroll(0, 0 - menuHeight, duration);
                opened = false;
                notifyStatus();
            }
        }
    }

    /**
     * 通知
     */
    private void notifyStatus() {
        if (statusListener != null) {
            if (opened) {
                statusListener.onOpened();
            } else {
                statusListener.onClosed();
            }
        }
    }

    /**
     * 监听
     *
     * @param statusListener 状态监听
     */
    public void setOnStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setOnCameraPhotoListener(PhotoActionListener listener) {
        this.photoListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
