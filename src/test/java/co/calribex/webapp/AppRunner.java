package co.calribex.webapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.common.utils.wxpay.WechatPayManager;
import co.calribex.webapp.entity.User;
import co.calribex.webapp.entity.json.UserLoginJson;
import co.calribex.webapp.prefs.UserPrefs;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.greenrobot.eventbus.EventBus;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test-side host: runs the replacement server where the app's server setting points, runs the main
 * looper as a phone would, and starts the activities the app asks for.
 */
public final class AppRunner {
    private static StubServer server;
    private static HttpServer unreadable;
    private static Application testApp;
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private AppRunner() {
    }

    /**
     * A freshly seeded replacement server on the port of R.string.server_url (the last one stops).
     * The first call of each test (each test has its own Application) also gives it a new default
     * EventBus and WeChat pay manager: Robolectric resets Android's state between tests, not these
     * statics, and screens of earlier tests would stay subscribed.
     */
    public static synchronized StubServer server() throws IOException {
        if (server != null) {
            server.stop();
        }
        if (unreadable != null) {
            unreadable.stop(0);
            unreadable = null;
        }
        if (testApp != RuntimeEnvironment.getApplication()) {
            testApp = RuntimeEnvironment.getApplication();
            try {
                Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
                defaultBus.setAccessible(true);
                defaultBus.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            WechatPayManager.instance = null;
            started.clear();
        }
        Application app = RuntimeEnvironment.getApplication();
        server = StubServer.start(Uri.parse(app.getString(R.string.server_url)).getPort());
        return server;
    }

    /**
     * Stops the replacement server and answers every request on its port with HTTP 200 and a body
     * the app can't read as its reply (the next {@link #server()} call ends this).
     */
    public static synchronized void unreadableReplies() throws IOException {
        int port = server.port();
        server.stop();
        unreadable = HttpServer.create(new InetSocketAddress(port), 0);
        unreadable.createContext("/", exchange -> {
            byte[] body = "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        unreadable.start();
    }

    /** Logs the seed member in on the server and stores the session as the app's login does. */
    public static User login() throws IOException {
        Request request = new Request.Builder().url(RuntimeEnvironment.getApplication().getString(R.string.server_url) + "/cl_api/api_login")
                .post(new FormBody.Builder().add("sPhone", "13800138000").add("sPassword", "parent123")
                        .add("loginType", "app").build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            User user = GsonUtils.fromJson(response.body().string(), UserLoginJson.class).parameter;
            UserPrefs prefs = UserPrefs.getInstance();
            prefs.putString("iMID", user.iMID);
            prefs.putString("sToken", user.sToken);
            prefs.putString("sFirstName", user.sFirstName);
            prefs.putString("image", user.sProfilePicture);
            prefs.putBoolean("user_is_login", true);
            return user;
        }
    }

    /** Runs the main looper for {@code millis} of app time, giving the server real time to answer. */
    public static void settle(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < millis; t += 50) {
            looper.idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        looper.idle();
    }

    /** Starts the activity the app started last, as the system would, or returns null. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Destroys the activities that {@link #start} started and the test left undestroyed, as the
     * system destroys a finished screen. A test whose screens run their own threads (a phone
     * countdown's Timer, the payment result's progress thread) calls it after each test, so that no
     * thread reaches the main looper while the next test sets up.
     */
    public static void closeStarted() {
        for (ActivityController<? extends Activity> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        started.clear();
    }

    /** The texts of the shown TextViews (buttons and edits included) under {@code view}. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Writes a PNG of the activity's window (real pixels under NATIVE graphics). */
    public static void png(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
