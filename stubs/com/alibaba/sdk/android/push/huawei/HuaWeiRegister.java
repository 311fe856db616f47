/*
 * Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push), written for this project; it is
 * not the SDK. No push service is reached; only the members the project calls.
 */
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

/** Vendor channel registration: no vendor channel here, so it does nothing. */
public final class HuaWeiRegister {
    private HuaWeiRegister() {
    }

    public static void register(Application application) {
    }
}
