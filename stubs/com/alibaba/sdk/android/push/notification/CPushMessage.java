/*
 * Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push), written for this project; it is
 * not the SDK. No push service is reached; only the members the project calls.
 */
package com.alibaba.sdk.android.push.notification;

/** A custom (non-notification) push message, as MessageReceiver hands it to onMessage. */
public class CPushMessage {
    private final String mMessageId;
    private final String mTitle;
    private final String mContent;

    public CPushMessage(String messageId, String title, String content) {
        mMessageId = messageId;
        mTitle = title;
        mContent = content;
    }

    @Override
    public String toString() {
        return "CPushMessage{messageId=" + mMessageId + ", title=" + mTitle + ", content=" + mContent + "}";
    }
}
