/*
 * Builds a WeChat PayReq from a server-supplied WechatPayInfo and sends it through IWXAPI. The
 * outcome comes back later through onResult, which WechatPayManager calls, and is forwarded to the
 * callback.
 */
package co.calribex.webapp.common.utils.wxpay;

import co.calribex.webapp.entity.WechatPayInfo;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class WechatPayTask {

    private IWXAPI api;

    public WechatPayInfo payInfo;
    public WechatPayCallback callback;

    public WechatPayTask(IWXAPI api, WechatPayInfo payInfo, WechatPayCallback callback){
        this.api = api;
        this.payInfo = payInfo;
        this.callback = callback;
    }

    public void sendRequest() {
        PayReq req = new PayReq();
        req.appId = payInfo.appid;
        req.partnerId = payInfo.partnerid;
        req.prepayId = payInfo.prepayid;
        req.packageValue = "Sign=WXPay"; // 扩展字段，微信支付为固定值Sign=WXPay
        req.nonceStr = payInfo.noncestr;
        // PayReq takes the timestamp as a string, so String.valueOf converts it.
        req.timeStamp = String.valueOf(payInfo.timestamp);
        req.sign = payInfo.paySign;

        // sendReq only dispatches the request; no result is returned here.
        api.sendReq(req);
    }

    public void onResult(BaseResp resp) {
        callback.onPayResult(resp);
    }


    public interface WechatPayCallback {
        void onPayResult(BaseResp resp);
    }

}
