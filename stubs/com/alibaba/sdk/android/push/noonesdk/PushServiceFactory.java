/*
 * Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push), written for this project; it is
 * not the SDK. No push service is reached; only the members the project calls.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public final class PushServiceFactory {
    private static final CloudPushService SERVICE = new CloudPushService();

    private PushServiceFactory() {
    }

    /** Nothing to set up in the stand-in. */
    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
