/*
 * Launch screen that waits the configured startup interval before moving on. It opens the guide
 * when SystemPrefs holds no non-empty "entered" value and the home screen otherwise, then finishes
 * with a fade. The delayed task is posted on a Handler kept in a field so onDestroy can cancel it.
 */
package co.calribex.webapp.module.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import co.calribex.webapp.R;
import co.calribex.webapp.common.utils.CheckUtils;
import co.calribex.webapp.module.guide.GuideActivity;
import co.calribex.webapp.module.home.view.HomeActivity;
import co.calribex.webapp.prefs.SystemPrefs;

/**
 * Description: splash
 */
public class SplashActivity extends Activity {
    /**
     * Created on the main thread during construction, so the posted task runs on that thread's
     * looper.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scheduleNavigation();
    }

    private void scheduleNavigation() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(CheckUtils.isEmpty(SystemPrefs.getInstance().getString("entered",""))){
                    Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(intent);
                }
                // Finishing removes the splash from the back stack. Calling
                // overridePendingTransition right after finish sets the fade for this transition.
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, getResources().getInteger(R.integer.app_startup_interval));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash (back) before the delay ends opens no further screen.
        handler.removeCallbacksAndMessages(null);
    }
}
