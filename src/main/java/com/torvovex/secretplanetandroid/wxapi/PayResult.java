package com.torvovex.secretplanetandroid.wxapi;

import java.util.Map;

/**
 * Reads the Alipay payV2 result map. resultStatus "9000" means paid; memo is the SDK's message.
 */
public class PayResult {

    private final String resultStatus;

    private final String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
