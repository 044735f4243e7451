/*
 * Stand-in for Alipay (plain stand-in): no payment service here; pay answers unpaid (user
 * cancelled, 6001) unless a test called setPaidForTest(true) (then 9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    public static void setPaidForTest(boolean p) {
        paid = p;
    }

    public String pay(String payInfo, boolean showLoading) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + payInfo + "}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
