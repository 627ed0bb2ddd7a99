package co.calribex.webapp.module.payment.model;

/**
 * Starts payment requests; results come back later through a callback, not as return values.
 */
public interface PaymentModel {

    /**
     * 请求支付宝支付参数
     *
     * @param orderId
     */
    void requestAlipayParameter(String orderId);

    /**
     * 创建订单
     *
     * @param sClassId
     * @param sQuantity
     * @param iCourseId
     */
    void createOrder(String sClassId, String sQuantity, String iCourseId);

    /**
     * 获取微信支付参数
     *
     * @param orderId
     */
    void requestWechatParameter(String orderId);
}
