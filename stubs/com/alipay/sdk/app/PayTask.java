// Stand-in for Alipay billing (PayTask): answers every payment as not paid (6001, cancelled), unless a test's own call PayTask.setTestAnswer(result) set the answer for the next payment.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * No payment service exists here, so pay() answers
 * "resultStatus={6001};result={支付未完成};memo={用户取消}", the user having cancelled (the app shows
 * the result text of an answer that is not paid). A test that needs a paid order calls
 * setTestAnswer with the whole answer (e.g. "resultStatus={9000};result={...};memo={}") before
 * paying; it answers the next pay() only, after which answers are unpaid again.
 */
public class PayTask {
    public static final String UNPAID = "resultStatus={6001};result={支付未完成};memo={用户取消}";

    private static volatile String testAnswer;

    public PayTask(Activity activity) {
    }

    /** For tests only: the answer of the next pay() call (null: unpaid). */
    public static void setTestAnswer(String answer) {
        testAnswer = answer;
    }

    /** Pays the order; called off the main thread. */
    public String pay(String orderInfo) {
        synchronized (PayTask.class) {
            String answer = testAnswer;
            testAnswer = null;
            return answer != null ? answer : UNPAID;
        }
    }
}
