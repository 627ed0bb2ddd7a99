package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import sdkstubs.StubSettings;

/**
 * Stand-in for ShareSDK (sign-in with and sharing to WeChat, QQ and Weibo; the platforms' apps and
 * servers cannot be reached). getPlatform returns one Platform per name, kept until stopSDK.
 * How shares end comes from the setting sharesdk.share.result (complete, error or cancel; default
 * complete) unless a test called setShareResultForTest.
 */
public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
    private static String shareResultForTest;

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
        synchronized (platforms) {
            platforms.clear();
        }
    }

    public static Platform getPlatform(Context context, String name) {
        synchronized (platforms) {
            Platform platform = platforms.get(name);
            if (platform == null) {
                platform = new Platform(name);
                platforms.put(name, platform);
            }
            return platform;
        }
    }

    /**
     * Test only: how every later share ends ("complete", "error" or "cancel"); null goes back to
     * the setting sharesdk.share.result.
     */
    public static void setShareResultForTest(String result) {
        shareResultForTest = result;
    }

    static String shareResult() {
        return shareResultForTest != null ? shareResultForTest : StubSettings.get("sharesdk.share.result", "complete");
    }
}
