/*
 * Turns push callbacks from the Alibaba push SDK's MessageReceiver base into a system
 * notification. Data goes from onNotification, which scans extraMap and keeps the sound value in
 * mMusicType, to setNotification, which builds and posts the notification. setNotification uses
 * MyApplication.context for both the builder and the NotificationManager, not the context the SDK
 * passes in. mMusicType is reset on each call, so it holds only the latest notification's value.
 */
package com.torvovex.secretplanetandroid.receiver

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.util.Log
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.blankj.utilcode.util.ImageUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R

/**
 * onNotification records the sound extra and shows the notification; the other callbacks only log or
 * do nothing.
 */
class MyMessageReceiver : MessageReceiver() {

    // 消息接收部分的LOG_TAG
    private val TAG = "推送消息------"
    /**
     * Holds the "sound" extra from the most recent notification, or an empty string when that
     * notification had none.
     */
    private var mMusicType: String = ""

    override fun onNotification(context: Context?, title: String?, summary: String?, extraMap: Map<String, String>?) {
        // Cleared first so that a notification without a "sound" key does not keep the previous
        // notification's value.
        mMusicType = ""
        if (null != extraMap) {
            for (entry in extraMap.entries) {  // 遍历
                val key = entry.key
                val value = entry.value
                Log.i(TAG, "@Get diy param : Key=$key , Value=$value")
                // Exact, case-sensitive match; every other key is only logged.
                if (key == "sound") {
                    mMusicType = value
                }
            }
        } else {
            // With a null map, mMusicType stays empty, but the notification is still shown below.
            Log.i(TAG, "@收到通知 && 自定义消息为空")
        }
        Log.i(TAG,
                "收到一条推送通知 ： " + title
                        + ", summary:" + summary
        )
        // A null context skips the notification entirely, while a null title or summary becomes an
        // empty string; for example, title null and summary "hi" shows an empty title with text
        // "hi".
        context?.let { setNotification(it, title.orEmpty(), summary.orEmpty()) }
    }

    /**
     * Channel "888" is fixed, so on Android 8 and later the notification appears only if a channel
     * with that id has been created.
     */
    private fun setNotification(context: Context,title: String,summary: String){
        // Create a notification.
        val notification = Notification.Builder(MyApplication.context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(ImageUtils.getBitmap(R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(summary)
                .setWhen(System.currentTimeMillis())

                .setDefaults(Notification.DEFAULT_SOUND)//设置声音，默认的声音
                .setAutoCancel(true)
                .setChannelId("888")
                .build()

        // Because notify below always passes id 9, each new push replaces the one already shown
        // instead of adding a new entry.
        val mNotificationManager = MyApplication.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // 指定Channel ID，即channelId与创建的Channel的Id相同时，
        // 会将此通知放入指定的Channel展示。
        //其实更新也是这个方法，如果传入的的notificationId如果一致的话
        // 那么原来的那条通知会被更新
        mNotificationManager.notify(9, notification)
    }

    /**
     * 系统消息
     * @param context
     * @param p1
     */
    override fun onMessage(context: Context?, p1: CPushMessage?) {
        // Writes to standard output, which Android sends to logcat, instead of going through Log.i
        // like onNotification.
        println("$TAG  onMessage   p1 = $p1")
    }

    override fun onNotificationOpened(
            context: Context?, title: String?, summary: String?, extraMap: String?
    ) {
    }

    override fun onNotificationClickedWithNoAction(context: Context?, p1: String?, p2: String?, p3: String?) {
    }

    override fun onNotificationRemoved(context: Context?, p1: String?) {
    }

    override fun onNotificationReceivedInApp(
            context: Context?, p1: String?, p2: String?, p3: MutableMap<String, String>?,
            p4: Int, p5: String?, p6: String?
    ) {
    }

    /**
     * Returns the base class's decision for these extras unchanged.
     */
    override fun showNotificationNow(context: Context?, extras: Map<String, String>?): Boolean {
        return super.showNotificationNow(context, extras)
    }

}
