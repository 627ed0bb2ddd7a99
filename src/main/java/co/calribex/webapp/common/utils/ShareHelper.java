package co.calribex.webapp.common.utils;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Shares one piece of content through ShareSDK and reports the outcome to a ShareListener, on
 * whatever thread ShareSDK calls back on. ShareSDK.initSDK must have run first.
 */
public class ShareHelper implements PlatformActionListener {

    private final Context context;
    private final ShareListener listener;
    private final Platform.ShareParams params = new Platform.ShareParams();

    private ShareHelper(Context context, ShareListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A helper for one screen: each screen keeps its own content and listener, so a screen opened
     * on top cannot change what an earlier one shares or where its result goes.
     */
    public static ShareHelper getInstance(Context context, ShareListener listener) {
        return new ShareHelper(context, listener);
    }

    /**
     * @param shareType a Platform.SHARE_* value, e.g. 4 for a web page
     */
    public void setContent(String title, String text, String imageUrl, String url, String site,
                           String siteUrl, String titleUrl, int shareType) {
        params.setTitle(title);
        params.setText(text);
        params.setImageUrl(imageUrl);
        params.setUrl(url);
        params.setSite(site);
        params.setSiteUrl(siteUrl);
        params.setTitleUrl(titleUrl);
        params.setShareType(shareType);
    }

    public void shareToWechat() {
        share(Wechat.NAME);
    }

    public void shareToMoments() {
        share(WechatMoments.NAME);
    }

    public void shareToQQ() {
        share(QQ.NAME);
    }

    public void shareToWeibo() {
        share(SinaWeibo.NAME);
    }

    private void share(String platformName) {
        Platform platform = ShareSDK.getPlatform(context, platformName);
        platform.setPlatformActionListener(this);
        platform.share(params);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        listener.shareSuccess(platform, action, result);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        listener.shareError(platform, action, throwable);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        listener.shareCancel(platform, action);
    }

    public interface ShareListener {

        void shareSuccess(Platform platform, int action, HashMap<String, Object> result);

        void shareError(Platform platform, int action, Throwable throwable);

        void shareCancel(Platform platform, int action);
    }
}
