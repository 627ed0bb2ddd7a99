package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's PayTask (billing cannot be reached). pay answers unpaid: the cancel
 * result, in Alipay's result-string form. Only a test may set another answer, with
 * setResultForTest.
 */
public class PayTask {

    public static final String CANCEL_RESULT = "resultStatus={6001};memo={用户中途取消};result={}";

    private static volatile String resultForTest;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        String result = resultForTest;
        return result != null ? result : CANCEL_RESULT;
    }

    /**
     * Test only: the result string every later pay returns, e.g.
     * "resultStatus={9000};memo={};result={...}"; null goes back to the cancel result.
     */
    public static void setResultForTest(String result) {
        resultForTest = result;
    }
}
