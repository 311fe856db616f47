/*
 * Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push), written for this project; it is
 * not the SDK. No push service is reached; only the members the project calls.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

import java.util.UUID;

/** Registration always succeeds with a device id made once per process (a random UUID). */
public class CloudPushService {
    private static final String DEVICE_ID = UUID.randomUUID().toString().replace("-", "");

    public void setDebug(boolean debug) {
    }

    public void setLogLevel(int logLevel) {
    }

    /** Answers onSuccess with the device id, straight away on the calling thread. */
    public void register(Context context, CommonCallback callback) {
        callback.onSuccess(DEVICE_ID);
    }

    public String getDeviceId() {
        return DEVICE_ID;
    }

    /** There is no launcher badge here: does nothing. */
    public void setBadgeNum(Context context, int num) {
    }
}
