/*
 * Shows the last guide page, with its GIF and an enter button that leaves the guide for the home
 * screen. It caches its view like the other guide pages. It also keeps the hosting GuideActivity
 * from onAttach, so a click can start HomeActivity and finish the guide.
 */
package co.calribex.webapp.module.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.calribex.webapp.R;
import co.calribex.webapp.module.home.view.HomeActivity;

import pl.droidsonroids.gif.GifImageView;

/**
 * 新手引导界面第三个页面
 */
public class GuideThirdFragment extends Fragment {

    private View rootView;
    private GifImageView gifView;
    private Button enterButton;
    private GuideActivity guideActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a GuideActivity, because any other context makes this cast throw
        // ClassCastException.
        guideActivity = (GuideActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.guide_view03, container, false);
            bindViews();
            // The listener is set only on the first inflation, and the cached view keeps it
            // afterwards.
            setEnterClick();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void bindViews() {
        enterButton = (Button) rootView.findViewById(R.id.btn_enter);
        gifView = (GifImageView) rootView.findViewById(R.id.gifv_third);
        gifView.setImageResource(R.drawable.guide03);
    }

    private void setEnterClick() {
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(guideActivity, HomeActivity.class);
                startActivity(intent);
                // Finishing the guide removes it from the back stack, so Back from the home screen
                // does not return here.
                guideActivity.finish();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        gifView = null;
    }

}
