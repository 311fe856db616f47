/*
 * Shows a voice-call screen whose look is driven by an integer call type, read first from the
 * launching intent and later replaced by CallPhoneEvent messages delivered on the main thread.
 * Each change goes through initData, which redraws the screen: ringing loops a tone, the connected
 * types 1 and 2 run a one-second timer, and types 3 to 5 stop audio and close the screen. The
 * buttons act on LiveKitManager, the system AudioManager and the application's callManager.
 * Minimizing hands the call's state to MyCallService as extras and closes the screen, and
 * onDestroy restores audio settings.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.event.CallPhoneEvent
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getRoundImage
import com.torvovex.secretplanetandroid.service.CallPhoneMessageEntity
import com.torvovex.secretplanetandroid.service.MyCallService
import com.torvovex.secretplanetandroid.signalr.LiveKitManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CallPhoneActivity : BaseActivity() {
    /**
     * Selects the branch in initData. It starts at -1 and is then set from the "type" extra or
     * from CallPhoneEvent.type, and the timer keeps ticking only while it is 1 or 2.
     */
    private var mType = -1
    private var mCallId = ""
    private var mName = ""
    private var mHead = ""
    private var mHint = ""

    private lateinit var mTvName: TextView
    private lateinit var mIvHeader: ImageView
    private lateinit var mCvPhoneDown: CardView
    private lateinit var mCvMicrophone: CardView
    private lateinit var mIvMicrophone: ImageView
    private lateinit var mCvSpeaker: CardView
    private lateinit var mIvSpeaker: ImageView
    private lateinit var mIvToSmall: ImageView
    private lateinit var mTvTime: TextView

    /**
     * Elapsed seconds shown by the timer. It is taken from the "time" extra, whose default of -1
     * makes the first tick display 00:00:00.
     */
    private var mCallTime = 0
    /**
     * True while this screen has muted the microphone, which lets onDestroy unmute only when
     * needed.
     */
    private var mHasMicrophone = false
    private var mHasSpeaker = false

    private lateinit var mAudioManager: AudioManager
    private var mMediaPlayer: MediaPlayer? = null

    // LiveKit audio manager, used for speaker routing
    private val mLiveKitManager = LiveKitManager()

    /**
     * Reposts itself every 1000 ms while the type is 1 or 2. After any other type arrives, the
     * next run neither counts nor reposts, so the timer stops on its own.
     */
    private val mRunnable = object : Runnable {
        override fun run() {
            if (mType == 1 || mType == 2) {
                mCallTime++
                mTvTime.text = formatSeconds(mCallTime)
                mTvTime.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Replaces the type and hint from the event and redraws. Because sticky is false, events
     * posted before this subscriber was active are not replayed.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun notifyData(message: CallPhoneEvent) {
        mType = message.type
        mHint = message.message
        initData()
    }

    /**
     * Splits the seconds into hours, minutes and seconds, each padded to two digits; for example,
     * 3725 gives 1, 2 and 5, which formats as "01:02:05".
     */
    private fun formatSeconds(seconds: Int): String {
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return String.format( "%02d:%02d:%02d", h, m, s)
    }

    override fun initView() {

        mType = intent.getIntExtra("type",-1)
        mCallId = intent.getStringExtra("callId").getNotEmptyString()
        mName = intent.getStringExtra("name").getNotEmptyString()
        mHead = intent.getStringExtra("head").getNotEmptyString()
        // getInstance puts no "time" extra, so a fresh call starts from -1. A value passed back
        // from MyCallService continues the count instead.
        mCallTime = intent.getIntExtra("time",-1)
        mTvName = findViewById(R.id.mTvName)
        mIvHeader = findViewById(R.id.mIvHeader)
        mCvPhoneDown = findViewById(R.id.mCvPhoneDown)
        mCvMicrophone = findViewById(R.id.mCvMicrophone)
        mIvMicrophone = findViewById(R.id.mIvMicrophone)
        mCvSpeaker = findViewById(R.id.mCvSpeaker)
        mIvSpeaker = findViewById(R.id.mIvSpeaker)
        mIvToSmall = findViewById(R.id.mIvToSmall)
        mTvTime = findViewById(R.id.mTvTime)
        mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Resets the audio mode and drops audio focus before the ring tone is prepared.
        mAudioManager.mode = AudioManager.MODE_NORMAL
        mAudioManager.abandonAudioFocus(null)
        // MediaPlayer.create returns null if it fails, so every later use of the player goes
        // through safe calls.
        mMediaPlayer = MediaPlayer.create(this, R.raw.connecting)
        mMediaPlayer?.isLooping = true
        mMediaPlayer?.seekTo(0)

        mTvName.text = mName
        getRoundImage(mHead, mIvHeader)
    }

    override fun initData() {
        // Hides the timer and the call buttons first, so each branch shows only the views it
        // needs.
        mTvTime.visibility = View.GONE
        mCvMicrophone.visibility = View.GONE
        mCvSpeaker.visibility = View.GONE
        when (mType) {
            -1 -> {
                // Type -1 shows the hint from the last event both next to the name and in the time
                // field.
                mTvName.text = "${mName}  $mHint"
                mMediaPlayer?.stop()
                mTvTime.visibility = View.VISIBLE
                mTvTime.text = mHint
            }
            0 -> {
                mTvName.text = "${mName}  振铃"
                mMediaPlayer?.start()
            }
            1 -> {
                mTvName.text = "${mName}  通话"

                mTvTime.visibility = View.VISIBLE
                mCvMicrophone.visibility = View.VISIBLE
                mCvSpeaker.visibility = View.VISIBLE
                mMediaPlayer?.stop()
                mTvTime.text = "00:00"
                // Removing any pending tick before posting stops repeated type-1 or type-2 events
                // from stacking runnables, which would add more than one second per second.
                // mCallTime is not reset here, so the first tick continues from its current value.
                mTvTime.removeCallbacks(mRunnable)
                mTvTime.postDelayed(mRunnable, 1000)
            }
            2 -> {
                mTvName.text = "${mName}  accepted"
                mTvTime.visibility = View.VISIBLE
                mCvMicrophone.visibility = View.VISIBLE
                mCvSpeaker.visibility = View.VISIBLE
                mMediaPlayer?.stop()

                mTvTime.text = "00:00"
                mTvTime.removeCallbacks(mRunnable)
                mTvTime.postDelayed(mRunnable, 1000)
            }
            // Types 3, 4 and 5 write a final status, silence the tone, reset the audio mode and
            // close the screen in the same step.
            3 -> {
                mTvName.text = "${mName}  rejected"
                mTvTime.visibility = View.VISIBLE
                mTvTime.text = "对方已拒绝"
                mMediaPlayer?.stop()
                mAudioManager.mode = AudioManager.MODE_NORMAL
                mAudioManager.abandonAudioFocus(null)
                finish()
            }
            4 -> {
                mTvName.text = "${mName}  hangup"
                mTvTime.visibility = View.VISIBLE
                mTvTime.text = "对方已挂断"
                mMediaPlayer?.stop()
                mAudioManager.mode = AudioManager.MODE_NORMAL
                mAudioManager.abandonAudioFocus(null)
                finish()
            }
            5 -> {
                mTvName.text = "${mName}  timeout"
                mTvTime.visibility = View.VISIBLE
                mTvTime.text = "对方未接听"
                mMediaPlayer?.stop()
                mAudioManager.mode = AudioManager.MODE_NORMAL
                mAudioManager.abandonAudioFocus(null)
                finish()
            }
            else -> {
                // Any other type stops the tone and resets audio but leaves the screen open.
                mMediaPlayer?.stop()
                mAudioManager.mode = AudioManager.MODE_NORMAL
                mAudioManager.abandonAudioFocus(null)
            }
        }
    }

    override fun initListener() {
        mCvSpeaker.setOnClickListener {
            // Each tap flips the flag and passes the new state to LiveKitManager, then updates the
            // toast and icon to match.
            mHasSpeaker = !mHasSpeaker

            mLiveKitManager.toggleSpeaker(mHasSpeaker)

            if (mHasSpeaker) {
                ToastUtils.showShort("扬声器已打开")
                mIvSpeaker.setImageResource(R.drawable.ic_speaker_wave_2)
            } else {
                ToastUtils.showShort("扬声器已关闭")
                mIvSpeaker.setImageResource(R.drawable.ic_speaker_slash)
            }
        }
        mCvMicrophone.setOnClickListener {
            // A tap when the flag was false mutes the system microphone. The next tap unmutes it.
            mHasMicrophone = !mHasMicrophone
            if (mHasMicrophone) {
                ToastUtils.showShort("麦克风已关闭")
                mAudioManager.isMicrophoneMute = true
                mIvMicrophone.setImageResource(R.drawable.ic_microphone_slash)
            } else {
                ToastUtils.showShort("麦克风已开启")
                mIvMicrophone.setImageResource(R.drawable.ic_microphone)
                mAudioManager.isMicrophoneMute = false
            }
        }

        mIvToSmall.setOnClickListener {
            toSmall()
        }

        // The tone is stopped here only while ringing (type 0), because in other states it is
        // already stopped. The screen then closes after CallManager has been asked to hang up this
        // callId.
        mCvPhoneDown.setOnClickListener {
            LogUtils.log(6, "SignalR", "挂断 callId=$mCallId")
            mTvTime.text = "通话结束"
            if (mType == 0) {
                mMediaPlayer?.stop()
                mAudioManager.mode = AudioManager.MODE_NORMAL
                mAudioManager.abandonAudioFocus(null)
            }

            // 使用 CallManager 挂断
            val callManager = MyApplication.callManager
            callManager.hangup(mCallId)
            finish()
        }
    }

    private fun toSmall() {
        // Without overlay permission, this opens the system settings page and returns, so the
        // screen stays open and the user must tap minimize again.
        if (!Settings.canDrawOverlays(this)) {
            startActivityForResult(
                Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName")
                ), 898
            )
            return
        }
        // Passes type, name, head, callId and the elapsed seconds, so the floating service can
        // carry on from the same state.
        val intent = Intent(this, MyCallService::class.java)
        intent.putExtra("type",mType)
        intent.putExtra("name",mName)
        intent.putExtra("head",mHead)
        intent.putExtra("callId",mCallId)
        intent.putExtra("time",mCallTime)
        this.startService(intent)
        finish()
    }

    /**
     * Back minimizes the call through toSmall instead of the default back behavior. Other keys
     * fall through to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent) : Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            toSmall()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Releases the tone player and nulls it, unmutes the microphone only if this screen muted it,
     * and returns the audio mode to normal before the superclass teardown.
     */
    override fun onDestroy() {
        mMediaPlayer?.stop()
        mMediaPlayer?.release()
        mMediaPlayer = null
        if (mHasMicrophone) {
            mAudioManager.isMicrophoneMute = false
        }
        mAudioManager.mode = AudioManager.MODE_NORMAL
        mAudioManager.abandonAudioFocus(null)
        super.onDestroy()
    }
    companion object{
        /**
         * Starts this screen for an incoming or outgoing call using fields from the message
         * entity. No "time" extra is added, so the timer begins at the default.
         */
        fun getInstance(context: Context, type: Int, entity: CallPhoneMessageEntity) {
            val intent = Intent()
            intent.setClass(context, CallPhoneActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("name", entity.callerNickName.getNotEmptyString())
            intent.putExtra("head", entity.callerHeadImgUrl.getNotEmptyString())
            intent.putExtra("gender", entity.callerGender.getNotEmptyString())
            intent.putExtra("callId", entity.callId.getNotEmptyString())
            context.startActivity(intent)
        }
    }
    /**
     * Supplies the layout that initView's findViewById calls depend on.
     */
    override fun setLayoutId(): Int {
        return R.layout.activity_call_phone
    }
}
