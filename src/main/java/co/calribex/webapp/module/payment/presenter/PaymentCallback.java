/*
 * Callbacks through which the payment model reports a created order id, payment parameters for
 * each channel, or an error for each step.
 */
package co.calribex.webapp.module.payment.presenter;

import co.calribex.webapp.entity.WechatPayInfo;

public interface PaymentCallback {
    void onOrderCreated(int orderId);
    void onWechatPayInfo(WechatPayInfo wechatPayInfo);
    void onAlipayInfo(String order);
    void onWechatPayError();
    void onOrderError();
    void onAlipayError();
}
