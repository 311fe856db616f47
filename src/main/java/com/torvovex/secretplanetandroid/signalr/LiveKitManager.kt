/*
 * Runs one LiveKit voice call on top of the application's shared AudioManager. connect switches
 * the audio into call mode, takes focus and turns on the hardware audio effects. It then creates a
 * Room, collects its events on the main-thread scope, joins the room and enables the microphone.
 * The outcome is reported both as an EventBus CallPhoneEvent and through the callbacks.
 * releaseAudio undoes the audio changes, on a failed connect and in disconnect; after onDestroy
 * cancels the scope, later launches from connect or toggleMute never run.
 */
package com.torvovex.secretplanetandroid.signalr

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import com.blankj.utilcode.util.LogUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.event.CallPhoneEvent
import io.livekit.android.LiveKit
import io.livekit.android.RoomOptions
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.track.LocalAudioTrackOptions
import io.livekit.android.room.track.Track
import io.livekit.android.util.flow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class LiveKitManager {
    var room: Room? = null
    /**
     * The SupervisorJob keeps a failing child, such as one participant's speaking collector, from
     * cancelling its siblings; the Main dispatcher means every callback passed to connect runs on
     * the main thread.
     */
    val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var mAudioManager : AudioManager = MyApplication.audioManager
    /**
     * Kept so that releaseAudio abandons the same focus request that acquireAudioFocus made.
     */
    private var mFocusRequest: AudioFocusRequest? = null
    private var roomEventsJob: Job? = null

    fun connect(
        context: Context,
        url: String,
        token: String,
        onConnected: () -> Unit,
        onRemoteAudio: (Boolean) -> Unit
    ) {
        acquireAudioFocus()

        // 📱 强制开启硬件级回声抑制和噪声抑制
        setupHardwareAudioEffects(true)

        // 2. 配置音频轨道级别的音质参数
        val audioOptions = LocalAudioTrackOptions(
            true,
            true,
            true,
            true,
            false
        )

        room = LiveKit.create(
            appContext = context,
            options = RoomOptions(
                true,  // adaptiveStream
                true,  // dynacast
                null,
                // 💡 这里要把音频轨道配置传入，否则上面的配置无效
                audioOptions
            )
        )
        room?.apply {
            // The collection runs until this job is cancelled in disconnect or the whole scope is
            // cancelled in onDestroy.
            roomEventsJob = scope.launch roomEvents@{

                this@apply.events.events.collect { event: RoomEvent ->

                    when (event) {
                        //参与者连接事件
                        is RoomEvent.ParticipantConnected -> {
                            val participant = event.participant
                            // Launched inside the roomEvents coroutine so that each participant's
                            // collector is its own child of roomEventsJob and stops with it; with
                            // several participants every collector calls onRemoteAudio, so the
                            // last change reported wins.
                            this@roomEvents.launch {
                                // 监听远端参与者的说话状态
                                participant::isSpeaking.flow.collect { isSpeaking ->
                                    onRemoteAudio(isSpeaking)
                                }
                            }
                        }
                        //轨道订阅事件
                        is RoomEvent.TrackSubscribed -> {
                            if (event.track.kind == Track.Kind.AUDIO) {

                            }

                        }
                        // 活跃发言者变化
                        is RoomEvent.ActiveSpeakersChanged -> {

                        }
                        else -> {}
                    }
                }
            }
        }
        scope.launch {
            try {
                LogUtils.d("LiveKit","开始连接... url=$url token=${token.take(20)}...")
                // This call suspends until the room is joined and throws if joining fails, which
                // sends control to the catch block below.
                room?.connect(url, token)
                LogUtils.d("LiveKit","连接成功")
                // The microphone is enabled only after connect returns, because publishing a local
                // track needs a joined room.
                this@LiveKitManager.room?.localParticipant?.setMicrophoneEnabled(true)
                LogUtils.d("LiveKit","麦克风已开启")
                // 1 signals a connected call; the failure path posts -1 together with the
                // exception message.
                EventBus.getDefault().post(CallPhoneEvent(1))
                onConnected()
            } catch (e: Exception) {
                EventBus.getDefault().post(CallPhoneEvent(-1, e.message.toString()))
                LogUtils.e("LiveKit","连接失败: ${e.message}")
                // Restores the audio mode and focus taken at the start of connect, so a failed
                // attempt leaves no call-mode audio behind.
                releaseAudio()

            }
        }
    }
    /**
     * 硬件级音频增强：通过 AudioManager 下发回声消除 / 噪声抑制参数
     */
    private fun setupHardwareAudioEffects(enable: Boolean) {
        val audioManager = mAudioManager

        // Both settings are sent as key=value strings to the audio HAL, and how each device
        // handles them varies, which is why any exception is only logged.
        val params = if (enable) "auto" else "off"

        try {
            // 尝试通知底层 HAL 层：开启或关闭回声消除与噪声抑制
            audioManager.setParameters("echo_cancellation=$params")
            audioManager.setParameters("noise_suppression=$params")
        } catch (e: Exception) {
            LogUtils.w("LiveKit", "硬件音频效果设置失败: ${e.message}")
        }
    }

    fun onDestroy() {
        scope.cancel()  // 👈 取消所有协程
    }

    /**
     * Audio is released first, then the event job is cancelled so that no callbacks fire during
     * teardown; room is set to null so that a later toggleMute does nothing.
     */
    fun disconnect() {
        releaseAudio()
        roomEventsJob?.cancel()
        roomEventsJob = null
        room?.disconnect()
        room?.release()
        room = null
    }


    //设置扬声器的开关
    fun toggleSpeaker(speakerOn: Boolean) {
        val am = mAudioManager
        // Speaker routing only applies in communication mode. isSpeakerphoneOn covers older
        // releases, and on Android 13+ the communication device is also set explicitly. If no
        // matching device is found, only the speakerphone flag takes effect.
        am.mode = AudioManager.MODE_IN_COMMUNICATION
        am.isSpeakerphoneOn = speakerOn

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val devices = am.availableCommunicationDevices
            val targetDevice = if (speakerOn) {
                // 打开：寻找扬声器设备 (TYPE_BUILTIN_SPEAKER)
                devices.find { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
            } else {
                // 关闭：寻找听筒设备 (TYPE_BUILTIN_EARPIECE)
                devices.find { it.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE }
            }

            targetDevice?.let {
                am.communicationDevice = it
            }
        }
    }


    // 静音
    fun toggleMute(muted: Boolean) {
        // setMicrophoneEnabled suspends, hence the launch; muted=true disables the microphone.
        scope.launch {
            room?.localParticipant?.setMicrophoneEnabled(!muted)
        }
    }


    private fun acquireAudioFocus() {
        val audioManager = mAudioManager

        // 1. 设置模式为通信模式（开启系统级回音消除 AEC）
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION

        // 2. 申请音频焦点
        val playbackAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build()

        // Transient gain asks other apps to pause their audio for the length of the call rather
        // than give up focus for good.
        mFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(playbackAttributes)
            .build()
        mFocusRequest?.let { audioManager.requestAudioFocus(it) }

        // 3. 将通话音量（STREAM_VOICE_CALL）设为固定值
        audioManager.setStreamVolume(
            AudioManager.STREAM_VOICE_CALL,
            8,
            0
        )
    }

    internal fun releaseAudio() {
        val audioManager = mAudioManager ?: return

        // 1. 关闭硬件音频效果
        setupHardwareAudioEffects(false)

        // 2. 恢复初始音频模式
        audioManager.mode = AudioManager.MODE_NORMAL

        // 3. 释放焦点
        mFocusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
        // Both the request-based and the deprecated listener-less abandon calls run.
        @Suppress("DEPRECATION")
        audioManager.abandonAudioFocus(null)

        // 4. 清理 Android 13+ 的通信设备选择状态
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Clears any communication device that toggleSpeaker chose on Android 13+.
            audioManager.clearCommunicationDevice()
        }

        // Cleared so that the next connect builds a fresh request.
        mFocusRequest = null
    }
}
