/*
 * Runs a started Android service that keeps one shared WebSocket client connected, signing the
 * connection with a timestamp and a verify code. Each start command calls initClient, and the
 * companion holds the URL, the heartbeat interval and the client, so every instance and caller
 * sees the same connection state. A Handler runnable drives both sending pings and reconnecting.
 * After onOpen it pings every heartBeatInterval seconds, and after onClose or onError it clears
 * the client and rebuilds it 100 ms later while a user token exists. Incoming JSON is parsed into
 * SocketMessageEntity and routed by name to SocketManagerUtil listeners or EventBus; private
 * messages also raise a system notification.
 */
package com.torvovex.secretplanetandroid.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.activity.AIPlanetActivity
import com.torvovex.secretplanetandroid.activity.PrivateChatActivity
import com.torvovex.secretplanetandroid.event.MatchYouEvent
import com.torvovex.secretplanetandroid.event.ShowHeadEvent
import com.torvovex.secretplanetandroid.event.UserOtherLoginEvent
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.SocketManagerUtil.OnSocketListener
import com.torvovex.secretplanetandroid.service.SocketManagerUtil.ViewType
import com.torvovex.secretplanetandroid.service.SocketManagerUtil.listeners
import java.net.URI
import org.greenrobot.eventbus.EventBus
import org.java_websocket.WebSocket
import org.java_websocket.client.WebSocketClient
import org.java_websocket.framing.Framedata
import org.java_websocket.handshake.ServerHandshake

class WebSocketManager : Service() {

    override fun onCreate() {
        super.onCreate()
        AIPlanetActivity.d("onCreate")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        AIPlanetActivity.d("onStartCommand")
        initClient()
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again and so reconnects through initClient.
        return Service.START_STICKY
    }


    // 每隔30秒进行一次对长连接的心跳检测
    private val mHandle = Handler()
    /**
     * Locks on this instance, because both onStartCommand and mRunnable can call it.
     */
    @Synchronized
    fun initClient() {
        // With no URL nothing is scheduled, so no retry happens until a later start command.
        if (url.isEmpty()) {
            AIPlanetActivity.e("url=${url}")
            return
        }
        // An existing client is closed and this call returns without connecting. Its onClose
        // clears it and schedules the reconnect, which builds the new client.
        if (mClient != null) {
            mClient!!.close()
            return
        }
        AIPlanetActivity.i("initClient $mClient")

        // The same timestamp goes into the signed map and the query string, so the verify code
        // matches the parameters sent.
        val timestamp = System.currentTimeMillis()
        // linkedMapOf keeps the insertion order udid, timestamp, usertoken when the map is handed
        // to getVerifyCode.
        val dic1 = linkedMapOf(
            "udid" to MyApplication.UDID,
            "timestamp" to "$timestamp",
            "usertoken" to "${MyApplication.userToken}",
        )
        val verifycode = getVerifyCode(dic1)
        val url =
            "$url?udid=${MyApplication.UDID}&usertoken=${MyApplication.userToken}&timestamp=$timestamp&verifycode=$verifycode"
        mClient = object : WebSocketClient(URI(url)) {
            override fun onOpen(handshakedata: ServerHandshake) {
                println("----------onOpen")
                AIPlanetActivity.i("open")
                // Removing pending callbacks first leaves a single mRunnable chain, so a queued
                // reconnect can't run beside the new heartbeat.
                mHandle.removeCallbacksAndMessages(null)
                mHandle.postDelayed(mRunnable, heartBeatInterval * 1000L)
            }

            override fun onMessage(message: String) {
                println("----------onMessage$message")
                try {
                    // A parse failure or an exception thrown by a listener is caught below, and
                    // the message is dropped.
                    val model = GsonUtils.fromJson(message, SocketMessageEntity::class.java)
                    println("----------onMessage${model.name}")

                    AIPlanetActivity.i(model.content)
                    // Names not listed here are ignored. Listeners are looked up by ViewType
                    // ordinal, and an unregistered slot gives null, which the safe call skips.
                    when (model.name) {
                        "likeyou" -> {
                            val listener =
                                listeners[ViewType.LIKE_YOU.ordinal] as OnSocketListener?
                            listener?.onResponse(model)
                            val listener2 =
                                listeners[ViewType.NEW_MESSAGE_NOTIFY.ordinal] as OnSocketListener?
                            listener2?.onResponse(model)
                        }
                        "followyou" -> {
                            val listener =
                                listeners[ViewType.FOLLOW_YOU.ordinal] as OnSocketListener?
                            listener?.onResponse(model)
                            val listener2 =
                                listeners[ViewType.NEW_MESSAGE_NOTIFY.ordinal] as OnSocketListener?
                            listener2?.onResponse(model)
                        }
                        "newmessage" -> {
                            val listener =
                                listeners[ViewType.NEW_MESSAGE.ordinal] as OnSocketListener?
                            listener?.onResponse(model)
                            val listener2 =
                                listeners[ViewType.NEW_MESSAGE_NOTIFY.ordinal] as OnSocketListener?
                            listener2?.onResponse(model)
                        }
                        "privatemessage" -> {
                            val listener =
                                listeners[ViewType.PRIVATE_MESSAGE.ordinal] as OnSocketListener?
                            listener?.onResponse(model)
                            val listener1 =
                                listeners[ViewType.PRIVATE_MESSAGE_LIST.ordinal] as OnSocketListener?
                            listener1?.onResponse(model)

                            // The notification is posted whether or not either chat listener was
                            // registered.
                            showMessage(model)
                        }
                        "unlikeyou" -> {
                            val listener =
                                listeners[ViewType.UN_LIKE_YOU.ordinal] as OnSocketListener?
                            listener?.onResponse(model)
                            val listener2 =
                                listeners[ViewType.NEW_MESSAGE_NOTIFY.ordinal] as OnSocketListener?
                            listener2?.onResponse(model)
                        }
                        "unfollowyou" -> {
                            val listener =
                                listeners[ViewType.UN_FOLLOW_YOU.ordinal] as OnSocketListener?
                            listener?.onResponse(model)
                            val listener2 =
                                listeners[ViewType.NEW_MESSAGE_NOTIFY.ordinal] as OnSocketListener?
                            listener2?.onResponse(model)
                        }
                        "referfriend" -> {
                            // postSticky keeps the last event of this type for subscribers that
                            // register later, while otherlogin below uses post and reaches only
                            // current subscribers.
                            EventBus.getDefault().postSticky(ShowHeadEvent(model))
                        }
                        "matchyou" -> {
                            EventBus.getDefault().postSticky(MatchYouEvent(model))
                        }
                        "otherlogin" -> {
                            EventBus.getDefault().post(UserOtherLoginEvent(hasLogin = true))
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onWebsocketPong(conn: WebSocket?, f: Framedata) {
                super.onWebsocketPong(conn, f)
                println("----------onWebsocketPong")
                AIPlanetActivity.d("pong")
            }

            // close() sets mClient to null right after starting the close, so a shutdown it starts
            // finds null here and does not reconnect. A close started by initClient leaves mClient
            // set, so it is cleared here and mRunnable rebuilds the client after 100 ms.
            override fun onClose(code: Int, reason: String, remote: Boolean) {
                println("----------onClose$code")
                AIPlanetActivity.e("close$code")
                if (MyApplication.userToken.isNotEmpty() && mClient != null) {
                    mClient = null
                    mHandle.removeCallbacksAndMessages(null)
                    mHandle.postDelayed(mRunnable, 100)
                }
            }

            // Same recovery path as onClose: clear the client and let mRunnable call initClient
            // after 100 ms.
            override fun onError(ex: Exception) {
                println("----------onError${ex.message}")
                AIPlanetActivity.e("error${ex.message}")
                if (MyApplication.userToken.isNotEmpty() && mClient != null) {
                    mClient = null
                    mHandle.removeCallbacksAndMessages(null)
                    mHandle.postDelayed(mRunnable, 100)
                }
            }
        }.apply {
            // A timeout of 0 turns off the library's own lost-connection check, so liveness
            // depends only on the pings from mRunnable.
            this.connectionLostTimeout = 0
        }
        mClient?.connect()

    }

    private fun showMessage(model: SocketMessageEntity) {
        val i = Intent()
        i.setClass(MyApplication.context, PrivateChatActivity::class.java)
        i.putExtra("planetId", 102)
        i.putExtra("toUserId", model.fromuserid)
        i.putExtra("talkId", model.talkid)
        // The request code is the message id parsed as an Int, or 0 when it is not numeric.
        // Differing codes keep a separate PendingIntent for each conversation.
        val pIntent = PendingIntent.getActivity(
            MyApplication.context,
            model.id.toIntOrNull() ?: 0,
            i,
            PendingIntent.FLAG_IMMUTABLE
        )
        val notification: Notification.Builder = Notification.Builder(applicationContext)
            .setSmallIcon(R.mipmap.ic_launcher) //设置小图标
            .setLargeIcon(ImageUtils.getBitmap(R.mipmap.ic_launcher))
            .setContentTitle(model.username)  //设置通知栏标题
            .setContentText(model.content)  //设置通知栏显示内容
            .setWhen(System.currentTimeMillis()) //设置通知产生时间
            .setDefaults(Notification.DEFAULT_SOUND) //设置通知的默认铃声
            .setContentIntent(pIntent) //设置intent  通知栏通知被点击跳转的意图
            .setAutoCancel(true) //这个标志设置后，用户点击此通知后状态栏的通知信息会随着消失
            .setNumber(model.unreadcount.toInt()) //设置通知集合的数量
            .setChannelId("666")

        val notify = notification.build()
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        println("-------通知-----------${model.id.toIntOrNull() ?: 0}      ${model.fromuserid}     ${model.talkid}")

        // The notification id equals the request code, so a new message with the same id replaces
        // the old notification. Ids "abc" and "xyz" both map to 0 and overwrite each other.
        notificationManager.notify(model.id.toIntOrNull() ?: 0, notify)
    }

    override fun onDestroy() {
        super.onDestroy()
        AIPlanetActivity.e("destroy")
        // Closing first leaves mClient null, so the onClose callback does not schedule a
        // reconnect. Removing callbacks then drops any heartbeat still pending.
        close()
        mHandle.removeCallbacksAndMessages(null)
    }

    fun close() {
        mClient?.close()
        mClient = null
    }

    /**
     * Does one of three things per run: stops when there is no token, reconnects when there is no
     * client, or pings and reschedules itself.
     */
    private val mRunnable: Runnable = object : Runnable {
        override fun run() {
            // Returning without posting again ends the chain until initClient or onOpen starts it
            // again.
            if (MyApplication.userToken.isNullOrEmpty()) {
                return
            }
            // After connecting, the heartbeat is restarted by onOpen, or a failed connect restarts
            // this runnable through onError.
            if (mClient == null) {
                initClient()
                return
            }
            //WebSocket WebSocket 建立成功后每隔30s后向服务器发送一句心跳，内容为ping。
            try {
                mClient?.sendPing();

                println("-----------sendPing")
                AIPlanetActivity.d("ping")
            } catch (e: Exception) {
                // The client is closed and cleared, and this run schedules nothing further.
                close()
                return
            }
            // Replacing any pending callback keeps a single chain; with the default interval of 30
            // the next ping comes 30000 ms later.
            mHandle.removeCallbacksAndMessages(null)
            mHandle.postDelayed(this, heartBeatInterval * 1000L)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Shared across service instances, so url must be set before the service is started, or
     * initClient returns early.
     */
    companion object {
        var url: String = ""
        var heartBeatInterval: Int = 30
        var mClient: WebSocketClient? = null
    }
}
