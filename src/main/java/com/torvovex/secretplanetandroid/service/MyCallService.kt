/*
 * Runs as a foreground service during a voice call: it shows a draggable floating bubble over
 * other apps and, while the call type is 0, loops a connecting sound. onCreate posts the ongoing
 * notification, builds the overlay layout parameters and adds the bubble. onStart then copies the
 * call's type, name, head, callId and time from the starting intent. For any other type it stops
 * the sound and starts a once-per-second timer on mTime, and CallPhoneEvent messages switch
 * between these two states. A short tap reopens CallPhoneActivity with the current values and
 * stops the service, whose onDestroy releases the player and removes the bubble.
 */
package com.torvovex.secretplanetandroid.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.PixelFormat
import android.media.MediaPlayer
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.cardview.widget.CardView
import androidx.core.app.NotificationCompat
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.activity.CallPhoneActivity
import com.torvovex.secretplanetandroid.event.CallPhoneEvent
import com.torvovex.secretplanetandroid.getNotEmptyString
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyCallService : Service() {

    private lateinit var mWindowManager: WindowManager
    private var mFloatView: View? = null
    private lateinit var mParams: WindowManager.LayoutParams
    private var initialX: Int = 0
    private var initialY: Int = 0
    private var initialTouchX: Float = 0f
    private var initialTouchY: Float = 0f
    private var touchStartTime: Long = 0L
    private var mMediaPlayer: MediaPlayer? = null

    /**
     * Stays -1 until onStart reads it. The value 0 plays the looping sound, any other value stops
     * it, and the timer only keeps rescheduling itself for 1 or 2.
     */
    private var mType: Int = -1              //通话类型
    private var mName = ""                  //名字
    private var mHead = ""                 //头像
    private var mCallId = ""               //会话ID
    /**
     * Elapsed call seconds, passed back to CallPhoneActivity on tap. It is -1 when the intent
     * carries no "time" extra.
     */
    private var mTime: Int = -1              //通话时间

    override fun onBind(p0: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Registration lets notifyData receive call state changes. It is undone first in
        // onDestroy.
        EventBus.getDefault().register(this)
        // The channel must exist before the notification is built, because the builder refers to
        // it by id.
        val channelId = createNotificationChannel()

        // 构建通知
        val notification = NotificationCompat.Builder(this, channelId)
            .setContentTitle("语音通话")
            .setContentText("语音通话中")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setOngoing(true)  // 让通知不可关闭
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()

        // 启动前台服务
        startForeground(989, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)

        mWindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager //获取window manager
        mParams = WindowManager.LayoutParams()                                             //设置layoutParams(全局变量）相关参数
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT  // 宽度
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT // 高度
        mParams.format = PixelFormat.TRANSLUCENT // 支持透明
        // Not focusable, so key input and focus stay with the app underneath while the bubble
        // still gets touches.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN // 不可获取焦点 or 布局在整个屏幕内
        // Draws above other apps, which needs the overlay permission granted to the app.
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        // Anchoring to the top-left makes x and y plain pixel offsets, which the drag arithmetic
        // in ACTION_MOVE relies on.
        mParams.gravity = Gravity.START or Gravity.TOP
        mParams.x = 100
        mParams.y = 300
        mFloatView = LayoutInflater.from(this).inflate(R.layout.floating_window, null)


        // 添加拖动和点击功能
        mFloatView!!.findViewById<CardView>(R.id.mCvFloat).setOnTouchListener { v, event ->
            when (event.action) {
                // The window origin and the finger position are saved at press. Raw coordinates
                // are screen-based, so they stay stable while the window moves under the finger.
                MotionEvent.ACTION_DOWN -> {
                    initialX = mParams.x
                    initialY = mParams.y
                    initialTouchX = event.rawX
                    initialTouchY = event.rawY
                    touchStartTime = System.currentTimeMillis()
                    true
                }
                MotionEvent.ACTION_UP -> {
                    val touchDuration = System.currentTimeMillis() - touchStartTime
                    // For example, a finger moving 6 px right and 8 px down gives a distance of
                    // 10, which no longer counts as a tap.
                    val movedDistance = Math.hypot((event.rawX - initialTouchX).toDouble(), (event.rawY - initialTouchY).toDouble()).toFloat()

                    // A tap needs both conditions, under 200 ms and under 10 px. Anything else is
                    // treated as the end of a drag and only consumes the event.
                    if (touchDuration < 200 && movedDistance < 10) {
                        // 短时间且没有显著移动，视为点击
                        val intent = Intent(applicationContext, CallPhoneActivity::class.java)
                        // NEW_TASK is required to start an activity from a service context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.putExtra("type", mType)
                        intent.putExtra("name", mName)
                        intent.putExtra("head", mHead)
                        intent.putExtra("callId", mCallId)
                        intent.putExtra("time", mTime)
                        startActivity(intent)

                        // Stopping the service triggers onDestroy, which removes the bubble once
                        // the activity takes over.
                        val intent2 = Intent(applicationContext, MyCallService::class.java)
                        stopService(intent2)
                    }
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    // For example, initialX 100 with the finger moving from rawX 50 to 80 puts the
                    // window at x 130.
                    mParams.x = initialX + (event.rawX - initialTouchX).toInt()
                    mParams.y = initialY + (event.rawY - initialTouchY).toInt()
                    mWindowManager.updateViewLayout(mFloatView, mParams) // 更新悬浮窗位置
                    true
                }
                else -> false
            }
        }
        mWindowManager.addView(mFloatView, mParams) // 将floatView添加到WindowManager
    }

    private fun createNotificationChannel(): String {
        val channelId = "floating_service"
        val channelName = "悬浮按钮服务"
        val channel = NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_NONE
        )
        val manager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
        return channelId
    }

    /**
     * Runs on every start request. Each request overwrites the call fields and creates a new
     * player.
     */
    override fun onStart(intent: Intent?, startId: Int) {
        super.onStart(intent, startId)
        if (null != intent) {
            mType = intent.getIntExtra("type", -1)
            mName = intent.getStringExtra("name").getNotEmptyString()
            mHead = intent.getStringExtra("head").getNotEmptyString()
            mCallId = intent.getStringExtra("callId").getNotEmptyString()
            mTime = intent.getIntExtra("time", -1)

            mMediaPlayer = MediaPlayer.create(this.applicationContext, R.raw.connecting)
            mMediaPlayer?.isLooping = true
            mMediaPlayer?.seekTo(0)

            //根据类型执行不同的操作
            if (mType == 0) {
                mMediaPlayer?.start()
            } else {
                // One second is added immediately, then the runnable adds one per second.
                mTime += 1
                mFloatView?.postDelayed(mRunnable, 1000)
                mMediaPlayer?.stop()
            }
        }
    }

    /**
     * 通话计时器任务
     */
    private val mRunnable: Runnable = object : Runnable {
        // When mType is no longer 1 or 2, the runnable does not repost itself, so counting halts
        // at the next tick.
        override fun run() {
            when (mType) {
                1, 2 -> {
                    mTime += 1
                    mFloatView?.postDelayed(this, 1000)
                }
            }
        }
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun notifyData(message: CallPhoneEvent) {
        mType = message.type
        if (mType == 0) {
            mMediaPlayer?.start()
        } else {
            mMediaPlayer?.stop()
            mTime += 1
            // Pending callbacks are removed before posting, so repeated events never leave several
            // timers each adding a second per tick.
            mFloatView?.removeCallbacks(mRunnable)
            mFloatView?.postDelayed(mRunnable, 1000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // The player is stopped and released, then nulled so no later call touches a released
        // instance.
        mMediaPlayer?.stop()
        mMediaPlayer?.release()
        mMediaPlayer = null

        // The null check and reset ensure removeView runs only once for the added bubble.
        if (mFloatView != null) {
            mWindowManager.removeView(mFloatView) // 服务销毁时移除悬浮窗口
            mFloatView = null
        }
    }

}
