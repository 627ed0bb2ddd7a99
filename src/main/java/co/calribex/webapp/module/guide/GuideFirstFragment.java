/*
 * Shows the first guide page, an animated image in a GifImageView. The inflated view is kept in
 * rootView and reused on later onCreateView calls, so the GIF is set only once.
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
 * 新手引导界面第一个页面
 */
public class GuideFirstFragment extends Fragment {

    private View rootView;
    private GifImageView gifView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.guide_view01, container, false);
            bindViews();
            gifView.setImageResource(R.drawable.guide01);
        } else {
            // A reused view may still be attached to its old container, and Android forbids adding
            // a view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }



    private void bindViews() {
        gifView = (GifImageView) rootView.findViewById(R.id.gifv_first);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the GIF view reference while rootView itself stays cached.
        gifView = null;
    }

}
