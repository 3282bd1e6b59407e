package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the UnionPay payment assistant (billing). No payment is made: startPayByJAR opens
 * the given pay activity, which hands back to the caller's onActivityResult the extra
 * pay_result = "cancel", unless a test has handed a result through setNextResult, which is used
 * for the next payment only.
 */
public class UPPayAssistEx {
    private static final int REQUEST_CODE_PAY = 10;
    private static String sNextResult;

    /** For tests: the pay_result the next payment answers, e.g. "success". */
    public static synchronized void setNextResult(String payResult) {
        sNextResult = payResult;
    }

    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
                                     String sysProvider, String orderInfo, String mode) {
        String result;
        synchronized (UPPayAssistEx.class) {
            result = sNextResult == null ? "cancel" : sNextResult;
            sNextResult = null;
        }
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("pay_result", result);
        activity.startActivityForResult(intent, REQUEST_CODE_PAY);
    }
}
