package co.calribex.webapp.base;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.calribex.webapp.R;

/**
 * Base of all fragments. onCreateView runs initPresenter(), createView(...), initView(),
 * initData() and setListener() in that order and returns the created view. onDestroyView detaches
 * the view from the presenter.
 */
public abstract class BaseFragment<P extends PresenterHolder> extends Fragment {

    protected P mPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initPresenter();
        View view = createView(inflater, container, savedInstanceState);
        initView();
        initData();
        setListener();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.setPresenter(null);
        }
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initPresenter();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();

    /**
     * Shows the lly_loading layout inside rootView and starts the iv_loading animation.
     */
    protected void showLoading(View rootView) {
        LinearLayout loadingLayout = (LinearLayout) rootView.findViewById(R.id.lly_loading);
        ImageView loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        if (loadingLayout == null || loadingImage == null) {
            return;
        }
        loadingLayout.setVisibility(View.VISIBLE);
        ((AnimationDrawable) loadingImage.getBackground()).start();
    }

    /**
     * Stops the iv_loading animation and hides the lly_loading layout inside rootView.
     */
    protected void hideLoading(View rootView) {
        LinearLayout loadingLayout = (LinearLayout) rootView.findViewById(R.id.lly_loading);
        ImageView loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        if (loadingLayout == null || loadingImage == null) {
            return;
        }
        ((AnimationDrawable) loadingImage.getBackground()).stop();
        loadingLayout.setVisibility(View.GONE);
    }
}
