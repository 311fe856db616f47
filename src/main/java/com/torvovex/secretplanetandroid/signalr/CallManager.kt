/*
 * Runs one-to-one calls for a user by combining a SignalR event channel with a LiveKit media
 * session. Actions taken locally (call, accept, reject, hangup) send requests through ApiClient.
 * Events pushed by the server reach handleEvent. Both paths keep the current call id and peer id,
 * fire the optional ringback and connection callbacks for the UI, and post EventBus events that
 * carry a CallPhoneMessageEntity or a status code. The paths that end a call disconnect LiveKit,
 * then resetState clears the ids and stops MyCallService.
 */
package com.torvovex.secretplanetandroid.signalr

import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.event.AcceptPhoneEvent
import com.torvovex.secretplanetandroid.event.CallPhoneEvent
import com.torvovex.secretplanetandroid.event.CllPhoneEvent
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.service.CallPhoneMessageEntity
import com.torvovex.secretplanetandroid.service.MyCallService
import org.greenrobot.eventbus.EventBus

/**
 * 通话状态管理器
 */
class CallManager(private val context: Context, private val userId: String) {

    private val signalR = SignalRManager()
    internal val liveKit = LiveKitManager()

    /**
     * Passed as the first argument to every ApiClient request in this class, so set it before
     * placing or answering calls.
     */
    var appId: String = "sp" // 业务方标识

    private var currentCallId: String? = null
    private var currentPeerId: String? = null
    /**
     * Tracks the value last passed to liveKit.toggleSpeaker; it is forced back to false each time
     * a LiveKit connection succeeds.
     */
    private var isSpeakerOn = false

    // 振铃及通话状态回调
    var onRingbackStart: (() -> Unit)? = null
    var onRingbackStop: (() -> Unit)? = null
    var onCallConnected: (() -> Unit)? = null
    var onCallEnded: (() -> Unit)? = null

    init {
        // Wired in init so that every server event is routed to handleEvent for as long as this
        // instance lives.
        signalR.onEventReceived = { eventName, data -> handleEvent(eventName, data) }
        signalR.onError = { err -> LogUtils.e("Call", "服务端错误: $err") }
    }

    /** 连接信号服务器（用户登录时调用） */
    fun login() {
        signalR.connect()
    }

    /** 断开连接（用户登出时调用） */
    fun logout() {
        liveKit.disconnect()
        signalR.disconnect()
        onRingbackStop?.invoke()
    }

    /** 发起呼叫 */
    fun call(targetUserId: String, entity: CallPhoneMessageEntity, callToken:String) {
        // On success, the returned callId and the target are stored and copied into the entity,
        // and AcceptPhoneEvent with code 0 reports that the outgoing call is waiting to be
        // answered; on failure, the server's error text is shown and onCallEnded fires.
        ApiClient.startCall(appId, userId, targetUserId,callToken) { ok, result ->
            if (ok) {
                currentCallId = result.optString("callId")
                currentPeerId = targetUserId;
                entity.callId = getNotEmptyString(currentCallId)
                entity.callerId = getNotEmptyString(currentPeerId)

                onRingbackStart?.invoke()
                // 呼叫成功，等待接通
                EventBus.getDefault().post(AcceptPhoneEvent(true, 0, entity))
            } else {
                ToastUtils.showShort(result.optString("error"))
                onCallEnded?.invoke()
            }
        }
    }

    /** 接听 */
    fun accept(entity: CallPhoneMessageEntity) {
        val callId = entity.callId
        // Ringback stops before the callId check, so an entity with no callId still silences
        // ringing but sends no request.
        onRingbackStop?.invoke()
        if (callId.isNullOrEmpty()) return
        ApiClient.acceptCall(appId, userId, callId) { ok, result ->
            if (ok) {
                val token = result.optString("token")
                val roomName = result.optString("roomName")
                val liveKitUrl = result.optString("liveKitUrl")

                // The success lambda turns the speaker off and posts AcceptPhoneEvent with code 1;
                // the failure lambda does nothing.
                liveKit.connect(context, liveKitUrl, token, {
                    // 默认关闭扬声器
                    isSpeakerOn = false
                    liveKit.toggleSpeaker(false)
                    EventBus.getDefault().post(AcceptPhoneEvent(true, 1, entity))
                }, {})
            } else {
                onCallEnded?.invoke()
            }
        }
    }

    /** 拒绝 */
    fun reject(entity: CallPhoneMessageEntity) {
        // A null callId returns at once, before ringback is stopped.
        val callId = entity.callId ?: return
        // The server reply is ignored; local state is cleared whatever the outcome.
        ApiClient.rejectCall(appId, userId, callId) { _, _ -> }
        onRingbackStop?.invoke()
        resetState();
    }

    /** 挂断 */
    fun hangup(callId:String) {
        if (callId.isEmpty()) return
        // Fire-and-forget like reject: the media session and state are torn down without waiting
        // for the server.
        ApiClient.hangupCall(appId, userId, callId) { _, _ -> }
        liveKit.disconnect()
        onRingbackStop?.invoke()
        onCallEnded?.invoke()
        resetState()
    }

    /** 切换扬声器 */
    fun toggleSpeaker(): Boolean {
        // Flips the stored state and returns the new value, e.g. false becomes true.
        isSpeakerOn = !isSpeakerOn
        liveKit.toggleSpeaker(isSpeakerOn)
        return isSpeakerOn
    }

    private fun handleEvent(eventName: String, data: Map<String, Any>?) {
        when (eventName) {
            "incoming_call" -> {
                // A missing or non-string field becomes "", which is non-null, so the let blocks
                // below always assign the ids.
                currentCallId = data?.get("callId") as? String ?: ""
                currentPeerId = data?.get("callerId") as? String ?: ""

                val callerNickName: String = data?.get("callerNickName") as? String ?: ""
                val callerHeadImgUrl : String= data?.get("callerHeadImgUrl") as? String ?: ""
                val callerGender : String= data?.get("callerGender") as? String ?: ""
                val roomName : String= data?.get("roomName") as? String ?: ""

                onRingbackStart?.invoke()

                val entity = CallPhoneMessageEntity();
                currentCallId?.let {  entity.callId = it }
                currentPeerId?.let {  entity.callerId = it }
                entity.callerNickName = callerNickName;
                entity.callerHeadImgUrl = callerHeadImgUrl;
                entity.roomName = roomName;
                entity.callerGender = callerGender;
                // CllPhoneEvent code 0 marks an incoming call; the other branches post 3 for
                // rejected, 5 for timeout and 4 for hangup, in both event classes.
                EventBus.getDefault().post(CllPhoneEvent(0, entity));
            }
            "accepted" -> {
                onRingbackStop?.invoke()
                // If the token or URL is missing, the branch returns after ringback has stopped
                // and no media connection is made.
                val token = data?.get("token") as? String ?: return
                val liveKitUrl = data?.get("liveKitUrl") as? String ?: return
                liveKit.connect(context, liveKitUrl, token, {
                    isSpeakerOn = false
                    liveKit.toggleSpeaker(false)
                    onCallConnected?.invoke()
                }, {})
            }
            "rejected" -> {
                onRingbackStop?.invoke()
                onCallEnded?.invoke()
                liveKit.disconnect()
                EventBus.getDefault().post(CllPhoneEvent(3, CallPhoneMessageEntity()));
                EventBus.getDefault().post(CallPhoneEvent(3));

                resetState();
            }
            "timeout" -> {
                onRingbackStop?.invoke()
                onCallEnded?.invoke()
                liveKit.disconnect()
                EventBus.getDefault().post(CllPhoneEvent(5, CallPhoneMessageEntity()));
                EventBus.getDefault().post(CallPhoneEvent(5));
                resetState()
            }
            "hangup" -> {
                // The status events are posted before the teardown steps that follow.
                EventBus.getDefault().post(CallPhoneEvent(4))
                EventBus.getDefault().post(CllPhoneEvent(4, CallPhoneMessageEntity()));

                liveKit.disconnect()
                onRingbackStop?.invoke()
                onCallEnded?.invoke()
                liveKit.disconnect()

                ToastUtils.showShort("对方已挂断");
                resetState()
            }
        }
    }

    /**
     * isSpeakerOn is not reset here; it returns to false on the next successful LiveKit connect.
     */
    private fun resetState() {
        currentCallId = null
        currentPeerId = null

        val intent = Intent(context, MyCallService::class.java)
        context.stopService(intent)
    }
}
