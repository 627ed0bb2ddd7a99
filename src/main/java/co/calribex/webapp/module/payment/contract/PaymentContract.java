/*
 * Declares the calls a payment screen must accept. These are separate error signals for the order,
 * WeChat and Alipay steps, plus methods that receive an order id, a payment parameter string and
 * WeChat payment info.
 */
package co.calribex.webapp.module.payment.contract;

import co.calribex.webapp.base.BaseView;
import co.calribex.webapp.entity.WechatPayInfo;

public class PaymentContract {

    public interface PaymentView extends BaseView {

        void showOrderError();

        void showWechatError();

        void showAlipayError();

        /**
         * 支付方式
         *
         * @param orderId
         */
        void payOrder(int orderId);


        /**
         * 显示订单参数
         *
         * @param parameter
         */
        void showOrderParameter(String parameter);


        /**
         * 显示微信支付参数
         *
         * @param wechatPayInfo
         */
        void showWechatPayInfo(WechatPayInfo wechatPayInfo);

    }
}
