package co.calribex.webapp;

import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** Starts the app under Robolectric with the replacement server: mvn test-compile exec:exec@launch */
public final class Launch {
    public static void main(String[] args) {
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        Result result = core.run(LaunchScreen.class);
        // Robolectric leaves a non-daemon main thread behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
