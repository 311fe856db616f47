/*
 * Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push), written for this project; it is
 * not the SDK. No push service is reached; only the members the project calls.
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class of the app's push receiver. onReceive ignores the action and reads these String
 * extras of the intent:
 * <ul>
 * <li>"type": "message" dispatches to onMessage; any other value, or none, to onNotification;</li>
 * <li>for a message: "messageId", "title" and "content", passed as a CPushMessage;</li>
 * <li>for a notification: "title", "summary" and "extraMap", a Bundle whose String values make
 * the extra map (an empty map when absent).</li>
 * </ul>
 * The other callbacks are never called here. The stand-in posts no notification itself, so
 * showNotificationNow (true by default) is not consulted.
 */
public abstract class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("message".equals(intent.getStringExtra("type"))) {
            onMessage(context, new CPushMessage(intent.getStringExtra("messageId"),
                    intent.getStringExtra("title"), intent.getStringExtra("content")));
            return;
        }
        Map<String, String> extraMap = new HashMap<>();
        Bundle extras = intent.getBundleExtra("extraMap");
        if (extras != null) {
            for (String key : extras.keySet()) {
                extraMap.put(key, extras.getString(key));
            }
        }
        onNotification(context, intent.getStringExtra("title"), intent.getStringExtra("summary"), extraMap);
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    public boolean showNotificationNow(Context context, Map<String, String> extraMap) {
        return true;
    }
}
