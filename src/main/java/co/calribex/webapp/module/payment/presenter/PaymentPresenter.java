/*
 * Passes payment requests from the view to PaymentModelImpl and sends the model's answers back to
 * the view through the PaymentCallback methods. Each request method shows the loading dialog and
 * starts one model call; the matching success or error callback hides the dialog and passes on the
 * result or the error. The calls run in sequence: createOrder, then onOrderCreated makes the
 * view's payOrder call requestAlipayPay or requestWechatPay. Callbacks skip the view when it is
 * null; request methods have no such check.
 */
package co.calribex.webapp.module.payment.presenter;

import co.calribex.webapp.base.PresenterHolder;
import co.calribex.webapp.entity.WechatPayInfo;
import co.calribex.webapp.module.payment.contract.PaymentContract;
import co.calribex.webapp.module.payment.model.PaymentModel;
import co.calribex.webapp.module.payment.model.PaymentModelImpl;

public class PaymentPresenter extends PresenterHolder<PaymentContract.PaymentView> implements PaymentCallback {

    /**
     * The model is built with this presenter as its callback, so its results arrive in the on…
     * methods below.
     */
    private PaymentModel model = new PaymentModelImpl(this);

    /**
     * Called from the pay button with comma-joined slot ids and seat counts; the loading shown
     * here is closed by onOrderCreated or onOrderError.
     */
    public void createOrder(String iclIds, String setNum, String iCID){
        view.showLoading();
        model.createOrder(iclIds, setNum, iCID);
    }

    @Override
    public void onOrderCreated(int orderId) {
        // The view's payOrder stores the id and picks the payment channel from its own payWay.
        if (view != null) {
            view.hideLoading();
            view.payOrder(orderId);
        }
    }

    @Override
    public void onOrderError() {
        if (view != null) {
            view.hideLoading();
            view.showOrderError();
        }
    }

    /**
     * Loading shown here is closed by onAlipayInfo or onAlipayError.
     */
    public void requestAlipayPay(String orderId) {
        view.showLoading();
        model.requestAlipayParameter(orderId);
    }

    @Override
    public void onAlipayInfo(String info) {
        if (view != null) {
            view.hideLoading();
            view.showOrderParameter(info);
        }
    }

    @Override
    public void onAlipayError() {
        if (view != null) {
            view.hideLoading();
            view.showAlipayError();
        }
    }

    /**
     * Loading shown here is closed by onWechatPayInfo or onWechatPayError.
     */
    public void requestWechatPay(String orderId) {
        view.showLoading();
        model.requestWechatParameter(orderId);
    }

    @Override
    public void onWechatPayInfo(WechatPayInfo wechatPayInfo) {
        if (view != null) {
            view.hideLoading();
            view.showWechatPayInfo(wechatPayInfo);
        }
    }

    @Override
    public void onWechatPayError() {
        if(view != null){
            view.hideLoading();
            view.showWechatError();
        }
    }
}
