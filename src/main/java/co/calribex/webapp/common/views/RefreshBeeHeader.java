/*
 * Reacts to PtrFrameLayout's pull-to-refresh callbacks by changing one bee image and one hint
 * text. While the pull is in its prepare status, onUIPositionChange scales and rotates the bee
 * from the pull percent. onUIRefreshBegin restores full size and starts the looping fly animation.
 * onUIRefreshComplete and onUIReset stop it through stopFlying, which puts translation and
 * rotation back to rest. The animator is built once in the constructor, shared by the refresh
 * callbacks, and cancelled again when the header leaves the window.
 */
package co.calribex.webapp.common.views;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import co.calribex.webapp.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh header: a bee that grows and turns as the list is pulled, and flies (bobs and
 * tilts) while the refresh runs, with a hint text below it.
 */
public class RefreshBeeHeader extends FrameLayout implements PtrUIHandler {

    private ImageView beeImage;
    private TextView hintText;
    /**
     * Built once in the constructor and reused for every refresh; it repeats until cancelled.
     */
    private ValueAnimator flyAnimator;

    public RefreshBeeHeader(Context context) {
        this(context, null);
    }

    public RefreshBeeHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshBeeHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.view_refresh_bee_header, this);
        beeImage = (ImageView) findViewById(R.id.iv_refresh_bee);
        hintText = (TextView) findViewById(R.id.tv_refresh_bee_hint);
        // Four dp in pixels, e.g. 12 px at density 3; the bee bobs this far above and below its
        // rest position.
        float lift = 4 * getResources().getDisplayMetrics().density;
        // Each 600 ms cycle goes up and back down through rest while turning -10° and then +10°,
        // so every loop starts and ends at rest and repeats without a jump.
        flyAnimator = ObjectAnimator.ofPropertyValuesHolder(beeImage,
                PropertyValuesHolder.ofFloat("translationY", 0f, -lift, 0f, lift, 0f),
                PropertyValuesHolder.ofFloat("rotation", 0f, -10f, 0f, 10f, 0f));
        flyAnimator.setDuration(600);
        flyAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // Scale is reset here because a pull that ends without refreshing leaves the bee shrunk by
        // onUIPositionChange.
        stopFlying();
        beeImage.setScaleX(1f);
        beeImage.setScaleY(1f);
        hintText.setText(R.string.cube_ptr_pull_down_to_refresh);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        hintText.setText(R.string.cube_ptr_pull_down_to_refresh);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        hintText.setText(R.string.cube_ptr_refreshing);
        // The pull may have stopped short of full size, and the animator drives only translation
        // and rotation, so scale is set here.
        beeImage.setScaleX(1f);
        beeImage.setScaleY(1f);
        // Keeps a repeated begin callback from restarting the cycle midway.
        if (!flyAnimator.isStarted()) flyAnimator.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        stopFlying();
        hintText.setText(R.string.cube_ptr_refresh_complete);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // Only the prepare status drives the bee; during the refresh the animator owns rotation,
        // and returning early keeps the two from writing it at once.
        if (status != PtrFrameLayout.PTR_STATUS_PREPARE) return;
        // While pulling, the bee grows from half size to full size and turns with the pull.
        float percent = Math.min(1f, indicator.getCurrentPercent());
        // At 40% pull the scale is 0.5 + 0.2 = 0.7 and the rotation is -30 × 0.6 = -18°; from 100%
        // on, the scale is 1 and the rotation 0.
        beeImage.setScaleX(0.5f + percent / 2);
        beeImage.setScaleY(0.5f + percent / 2);
        beeImage.setRotation(-30f * (1f - percent));
        // The hint changes only while the finger is down, so it is not flipped as the header moves
        // back after release.
        if (isUnderTouch) {
            hintText.setText(indicator.isOverOffsetToRefresh()
                    ? R.string.cube_ptr_release_to_refresh : R.string.cube_ptr_pull_down_to_refresh);
        }
    }

    /**
     * cancel() leaves the view wherever the animation stopped, so translation and rotation are put
     * back to rest by hand.
     */
    private void stopFlying() {
        flyAnimator.cancel();
        beeImage.setTranslationY(0f);
        beeImage.setRotation(0f);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the infinite animator so it does not keep running for a view that has left the
        // window.
        flyAnimator.cancel();
        super.onDetachedFromWindow();
    }
}
