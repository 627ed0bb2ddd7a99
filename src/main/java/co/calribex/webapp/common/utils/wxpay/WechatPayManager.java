/*
 * Singleton that holds the one pending WechatPayTask and hands it the result posted on EventBus.
 * startPay stores the task and sends its request. A later MessageEvent of type "WX_PAY" is handled
 * on the main thread; its eventData is cast to BaseResp and passed to the task, which is then
 * cleared.
 */
package co.calribex.webapp.common.utils.wxpay;

import android.text.TextUtils;

import co.calribex.webapp.entity.eventbus.MessageEvent;

import com.tencent.mm.sdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 微信支付管理
 */
public class WechatPayManager {

    public static volatile WechatPayManager instance;

    /**
     * A second startPay before a result replaces the first task, which this manager can then no
     * longer reach.
     */
    private WechatPayTask payTask;


    public WechatPayManager() {
        EventBus.getDefault().register(this);
    }

    public static WechatPayManager getInstance() {
        if (instance == null) {
            synchronized (WechatPayManager.class) {
                if (instance == null) {
                    instance =new WechatPayManager();
                }
            }
        }
        return instance;
    }

    public void startPay(WechatPayTask payTask) {
        this.payTask = payTask;
        payTask.sendRequest();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageEvent(MessageEvent event){
        // payTask is cleared after one result, so each WX_PAY event needs a task stored by a
        // preceding startPay.
        if (TextUtils.equals(event.eventType, "WX_PAY")) {
            payTask.onResult((BaseResp) event.eventData);
            payTask = null;
        }
    }




}
