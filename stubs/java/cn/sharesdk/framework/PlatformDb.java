package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's PlatformDb: the authorisation a platform holds (user id and token).
 */
public class PlatformDb {

    String userId;
    String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
