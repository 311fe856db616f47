/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), written for this project; it is not
 * the SDK. There is no payment service here: every payment answers unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Always resultStatus "6001" (cancelled by the user): nothing is paid. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "这里没有支付服务，未付款");
        result.put("result", "");
        return result;
    }
}
