package co.calribex.webapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as a phone does: the launcher activity that the manifest declares, then each
 * activity that comes to the top, printing its class and texts and writing target/screen-N.png.
 * Run by {@link Launch}; the name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreen {
    @Test
    public void start() throws Exception {
        AppRunner.server();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = AppRunner.start(launch);
        new File("target").mkdirs();
        for (int n = 1; top != null && n <= 10; n++) {
            AppRunner.settle(3000);
            String png = "target/screen-" + n + ".png";
            AppRunner.png(top, png);
            System.out.println("screen " + n + ": " + top.getClass().getName() + " -> " + png);
            System.out.println("  texts: " + AppRunner.texts(top.getWindow().getDecorView()));
            top = AppRunner.next();
        }
    }
}
