/*
 * Sends the payment requests and reports each outcome to the PaymentCallback given in the
 * constructor. Every method builds a small parameter map and posts it to a named endpoint through
 * BaseModel.post. The reply is handled in an anonymous StringCallback, where onResponse parses the
 * text with GsonUtils and calls a success method. onError and any parse exception call the
 * matching error method instead. Order creation also checks a status field, and the Alipay and
 * WeChat requests both take an order id.
 */
package co.calribex.webapp.module.payment.model;

import co.calribex.webapp.common.utils.GsonUtils;
import co.calribex.webapp.db.BaseModel;
import co.calribex.webapp.db.okHttpUtils.callback.StringCallback;
import co.calribex.webapp.entity.ZfbInformation;
import co.calribex.webapp.entity.json.OrderNumberJson;
import co.calribex.webapp.entity.json.WechatPayInfoJson;
import co.calribex.webapp.module.payment.presenter.PaymentCallback;

import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;

public class PaymentModelImpl extends BaseModel implements PaymentModel {

    /**
     * Receives every result; it is set once in the constructor and never reassigned.
     */
    private PaymentCallback presenter;


    public PaymentModelImpl(PaymentCallback presenter) {
        this.presenter = presenter;
    }

    /**
     * 请求支付宝支付参数
     *
     * @param orderId
     */
    @Override
    public void requestAlipayParameter(String orderId) {
        Map<String, String> params = new WeakHashMap<>();
        // The order id is sent under the key order_id, the same key the WeChat request uses.
        params.put("order_id", orderId);
        post("api_order_alipay_parameter", params, new StringCallback() {
            @Override
            public void onResponse(Object o, int id) {
                // The reply body arrives as an Object and is cast to String before parsing.
                parseAlipayResponse((String) o, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

                // A network failure and an unreadable response both end in onAlipayError, so the
                // presenter sees a single failure path.
                presenter.onAlipayError();
            }

            public void parseAlipayResponse(String response, int id) {

                try {
                    ZfbInformation information = GsonUtils.fromJson(response, ZfbInformation.class);
                    // If parsing yields null, reading parameter throws and the catch below reports
                    // onAlipayError.
                    presenter.onAlipayInfo(information.parameter);
                } catch (Exception e) {
                    presenter.onAlipayError();
                }
            }
        });

    }

    /**
     * 获取微信支付参数
     *
     * @param orderId
     */
    @Override
    public void requestWechatParameter(String orderId) {
        Map<String, String> params = new WeakHashMap<>();
        params.put("order_id", orderId);

        post("api_order_weixin_parameter", params, new StringCallback() {
            @Override
            public void onResponse(Object o, int id) {
                parseWechatResponse((String) o, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed WeChat request and an unreadable WeChat reply both end in
                // onWechatPayError.
                presenter.onWechatPayError();
            }

            public void parseWechatResponse(String response, int id) {
                try {
                    WechatPayInfoJson json = GsonUtils.fromJson(response, WechatPayInfoJson.class);
                    // Only the parameter field of the reply is passed on.
                    presenter.onWechatPayInfo(json.parameter);
                } catch (Exception e) {
                    presenter.onWechatPayError();
                }
            }
        });
    }

    /**
     * 创建订单
     *
     * @param sClassId
     * @param quantity
     * @param iCourseId
     */
    @Override
    public void createOrder(String sClassId, String quantity, String iCourseId) {
        Map<String, String> params = new WeakHashMap<>();
        params.put("sClassId", sClassId);
        // The quantity argument goes out under the key sQuantity; the other two keep their
        // argument names.
        params.put("sQuantity", quantity);
        params.put("iCourseId", iCourseId);
        post("api_add_order", true, params, new StringCallback() {
            @Override
            public void onResponse(Object o, int id) {
                parseOrderResponse((String) o, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

                presenter.onOrderError();
            }

            public void parseOrderResponse(String response, int id) {

                // Only a status of exactly "success" yields an order; any other value, and an
                // unreadable reply, goes to onOrderError.
                try {
                    OrderNumberJson json = GsonUtils.fromJson(response,OrderNumberJson.class);

                    // A reply with no status makes equals throw, and the catch below turns that
                    // into onOrderError too.
                    if (json.status.equals("success")) {
                        // The parameter field of the reply is handed to onOrderCreated as the new
                        // order's data.
                        presenter.onOrderCreated(json.parameter);
                    } else {
                        presenter.onOrderError();
                    }
                } catch (Exception e) {
                    presenter.onOrderError();
                }

            }
        });
    }
}
