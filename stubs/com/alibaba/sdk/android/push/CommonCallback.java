/*
 * Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push), written for this project; it is
 * not the SDK. No push service is reached; only the members the project calls.
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
