/*
 * Shows the second guide page's GIF. Its layout is inflated once, and the same cached view is
 * returned on each later onCreateView.
 */
package co.calribex.webapp.module.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.calribex.webapp.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * 新手引导界面第二个页面
 */
public class GuideSecondFragment extends Fragment {

    private View rootView;
    private GifImageView gifView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.guide_view02, container, false);
            bindViews();
        } else {
            // Detaching the cached view from any previous parent lets the pager attach it again
            // without an already-has-parent error.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void bindViews() {
        gifView = (GifImageView) rootView.findViewById(R.id.gifv_second);
        // The image is set during binding, so this happens only on the first inflation.
        gifView.setImageResource(R.drawable.guide02);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        gifView = null;
    }
}
