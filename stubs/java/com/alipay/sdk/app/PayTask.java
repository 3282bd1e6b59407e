package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (billing). No payment is made: payV2 answers "6001"
 * (cancelled by the user) unless a test has handed a status through setNextResultStatus, which is
 * used for the next call only.
 */
public class PayTask {
    private static String sNextResultStatus;

    public PayTask(Activity activity) {
    }

    /** For tests: the resultStatus the next payV2 call answers, e.g. "9000" for paid. */
    public static synchronized void setNextResultStatus(String resultStatus) {
        sNextResultStatus = resultStatus;
    }

    private static synchronized String takeNextResultStatus() {
        String status = sNextResultStatus;
        sNextResultStatus = null;
        return status;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = takeNextResultStatus();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status == null ? "6001" : status);
        result.put("result", "");
        result.put("memo", status == null ? "用户取消" : "");
        return result;
    }
}
