/*
 * Starts an Alipay payment on a worker thread and turns its result string into one of the
 * PayCallback calls. pay runs PayTask.pay off the calling thread and posts the raw result to
 * handler, tagged with payMessageWhat. handler is bound to the looper of the thread that
 * constructed this object; it parses the string with PayResult and dispatches. A resultStatus of
 * "9000" means success; otherwise resultCode is matched against "8000", "6001", "6002" and "4000".
 * Any other code, or a null callback, produces no call.
 */
package co.calribex.webapp.common.utils.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

/**
 * 阿里支付相关操作
 */
public class AlipayPayer {
    /**
     * 接口回调
     */
    public interface PayCallback {
        /**
         * 支付成功
         */
        void onPaySuccess();

        /**
         * 支付失败
         */
        void onPayFailure();

        /**
         * 正在处理
         */
        void onPayPending();

        /**
         * 支付取消
         */
        void onPayCancel();

        /**
         * 网络中断
         */
        void onNetworkError();
    }

    /**
     * Must equal the case label in handleMessage; if the two differ, results are posted but never
     * dispatched.
     */
    private int payMessageWhat = 5;
    private Activity activity;
    private PayCallback callback;

    /**
     * Constructor
     *
     * @param activity         当前Activity
     * @param callback         回调
     */
    public AlipayPayer(Activity activity, PayCallback callback) {
        // The activity is handed to PayTask on the worker thread started by pay.
        this.activity = activity;
        this.callback = callback;
    }


    /**
     * 处理支付返回的结果，回调给调用方
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 5:
                // msg.obj carries the unparsed string returned by PayTask.pay.
                PayResult payResult = new PayResult((String) msg.obj);
                String resultCode = payResult.getResultCode();
                String resultStatus = payResult.getResultStatus();

                if (callback != null) {
                    // TextUtils.equals accepts null, so a missing status simply falls into the
                    // else branch.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        callback.onPaySuccess();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultCode, "8000")) {
                            // The four checks are independent, but one code matches at most one of
                            // them; a code such as "5000" triggers none.
                            callback.onPayPending();
                        }

                        if (TextUtils.equals(resultCode, "6001")) {// 用户中途取消
                            callback.onPayCancel();
                        }

                        if (TextUtils.equals(resultCode, "6002")) {// 网络连接出错
                            callback.onNetworkError();
                        }

                        if (TextUtils.equals(resultCode, "4000")) {// 支付宝支付失败
                            callback.onPayFailure();
                        }
                    }
                }

                break;
            }
        }
    };

    /**
     * 发送支付请求
     *
     * @param orderInfo 订单信息
     */
    public void pay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // PayTask.pay blocks until the payment flow ends, which is why pay runs this on
                // its own thread.
                String result = alipay.pay(orderInfo, true);

                Message msg = Message.obtain();
                msg.what = payMessageWhat;
                msg.obj = result;
                // Sending through the handler makes the callbacks run on the thread that created
                // this payer rather than on the worker.
                handler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
