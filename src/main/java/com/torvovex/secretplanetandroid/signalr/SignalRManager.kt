/*
 * Keeps one SignalR hub connection alive, passes its "handleEvent" and "error" messages to the
 * caller's callbacks, and registers this user with a signed request. After connect() finishes its
 * start on an IO coroutine, it calls registerUser() and then startConnectionMonitor(). The close
 * handler and the monitor both call connect() again, which builds a new connection. manualStop,
 * written by disconnect(), and a check on which connection is current stop those retries.
 */
package com.torvovex.secretplanetandroid.signalr

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.blankj.utilcode.util.LogUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import com.microsoft.signalr.HubConnectionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SignalRManager {
    private var hubConnection: HubConnection? = null
    private var lastConnectionId: String? = null
    /**
     * Written by disconnect() and read by the delayed close handler on the main thread, so it is
     * volatile.
     */
    @Volatile private var manualStop = false
    private var monitorJob: Job? = null

    // 定义回调接口，参数可以根据业务调整
    var onEventReceived: ((eventName: String, data: Map<String, Any>?) -> Unit)? = null
    var onError: ((error: String) -> Unit)? = null

    private val appId = "YOUR_APP_ID"

    // 连接
    fun connect() {
        manualStop = false
        // The JVM system property secretplanet.hubUrl overrides the hub URL.
        hubConnection = HubConnectionBuilder.create(System.getProperty("secretplanet.hubUrl", "https://hub.example/callserver/signalr")).build()

        // 注册 handleEvent
        hubConnection?.on(
            "handleEvent",
            { eventName: String, data: JsonElement? ->
                LogUtils.log(Log.ERROR, "SignalR", "eventName:${eventName}    data:${data.toString()}")
                // If parsing fails, details stays null and the callback still runs with the event
                // name.
                var details: Map<String, Any>? = null
                try {
                    val type = object : TypeToken<Map<String, Any>>() {}.type
                    details = Gson().fromJson(data, type)
                } catch (e: Exception) {
                    // 这里可以记录日志或做错误处理
                    LogUtils.e("SignalR", "解析失败: ${e.message}")
                }
                onEventReceived?.invoke(eventName, details)
            },
            String::class.java,
            JsonElement::class.java
        )

        // 注册错误事件
        hubConnection?.on(
            "error",
            { error: String ->
                LogUtils.log(Log.ERROR, "SignalR", "error:${error}")
                onError?.invoke(error)
            },
            String::class.java
        )

        // 注册断开监听
        val current = hubConnection
        // Captures current above so a close event from a connection that connect() has since
        // replaced does not start a second reconnect.
        hubConnection?.onClosed { error: Throwable? ->
            LogUtils.d("SignalR", "连接关闭，5秒后重试...")
            Handler(Looper.getMainLooper()).postDelayed({
                // Retries only if disconnect() was not called in the 5-second wait and this
                // connection is still the active one.
                if (manualStop || hubConnection !== current) return@postDelayed
                lastConnectionId = null
                connect()
            }, 5000)
        }

        // 启动连接
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // blockingAwait() blocks until start completes, so registration never runs before
                // the hub is connected.
                hubConnection?.start()?.blockingAwait()
                lastConnectionId = hubConnection?.connectionId
                LogUtils.d("SignalR", "连接成功")
                registerUser()
                startConnectionMonitor()
            } catch (e: Exception) {
                LogUtils.e("SignalR", "连接失败: ${e.message}")
            }
        }
    }

    // 定时检查连接状态
    private fun startConnectionMonitor() {
        // Cancels any earlier monitor, so each connect() leaves just one polling loop.
        monitorJob?.cancel()
        monitorJob = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                delay(5000)
                val state = hubConnection?.connectionState
                val currentId = hubConnection?.connectionId
                // A null connectionId together with DISCONNECTED means the connection is gone, so
                // a fresh one is built.
                if (state == HubConnectionState.DISCONNECTED && currentId == null) {
                    LogUtils.d("SignalR", "检测链接失败: $lastConnectionId -> $currentId")
                    lastConnectionId = null
                    connect()
                } else if (state == HubConnectionState.CONNECTED &&
                    currentId != null && currentId != lastConnectionId
                ) {
                    LogUtils.d("SignalR", "检测到重连: $lastConnectionId -> $currentId")
                    lastConnectionId = currentId
                    registerUser()
                }
            }
        }
    }

    // 注册用户
    private fun registerUser() {
        // Timestamp is in seconds, for example 12345678 ms becomes "12345".
        val timestamp = (System.currentTimeMillis()/1000).toString()
        val params = mapOf(
            "appId"     to appId,
            "userId"    to MyApplication.userId,
            "timestamp" to timestamp
        )
        // Signs the same appId, userId and timestamp that Register receives below, so the two must
        // stay in step.
        val sign = SignHelper.sign(params)

        try {
            hubConnection?.invoke(
                "Register",
                appId,
                MyApplication.userId,
                timestamp,
                sign
            )?.blockingAwait()
            LogUtils.d("SignalR", "注册成功")
        } catch (e: Exception) {
            LogUtils.e("SignalR", "注册失败: ${e.message}")
        }
    }

    // 断开连接
    fun disconnect() {
        // Set before stop() so the close handler sees it and does not reconnect.
        manualStop = true
        monitorJob?.cancel()
        hubConnection?.stop()
    }
}
