package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import sdkstubs.StubSettings;

/**
 * Stand-in for ShareSDK's Platform. showUser authorises the account from the settings
 * sharesdk.userId and sharesdk.token and reports onComplete with ACTION_USER_INFOR; share reports
 * ACTION_SHARE ending as ShareSDK says (complete, error or cancel). Results reach the listener on
 * the main thread, after the call returns.
 */
public class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;
    private ShareParams lastShareParams;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return db.token != null;
    }

    public void removeAccount() {
        db.userId = null;
        db.token = null;
    }

    public void SSOSetting(boolean disabled) {
        this.ssoDisabled = disabled;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Authorises (when not yet valid) and fetches the user; account null means the signed-in user.
     */
    public void showUser(String account) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isValid()) {
                    db.userId = StubSettings.get("sharesdk.userId", "stub-openid-0001");
                    db.token = StubSettings.get("sharesdk.token", "stub-access-token-0001");
                }
                HashMap<String, Object> user = new HashMap<String, Object>();
                user.put("id", db.userId);
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, user);
                }
            }
        });
    }

    public void share(ShareParams params) {
        lastShareParams = params;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                String result = ShareSDK.shareResult();
                if ("error".equals(result)) {
                    listener.onError(Platform.this, ACTION_SHARE, new Throwable("share to " + name + " failed"));
                } else if ("cancel".equals(result)) {
                    listener.onCancel(Platform.this, ACTION_SHARE);
                } else {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            }
        });
    }

    /** Stand-in only: the parameters of the last share on this platform, or null. */
    public ShareParams getLastShareParams() {
        return lastShareParams;
    }

    /**
     * What to share: title, text, image URL, link, site name and site URL, and the share type
     * (SHARE_WEBPAGE for a link).
     */
    public static class ShareParams {
        private String title;
        private String text;
        private String imageUrl;
        private String url;
        private String titleUrl;
        private String site;
        private String siteUrl;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public String getSite() {
            return site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public String getSiteUrl() {
            return siteUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public int getShareType() {
            return shareType;
        }
    }
}
