/*
 * Shows a diagnostics screen with device and build details, the WebSocket client and whether it is
 * open, and a rolling in-memory log that other code fills through the companion's add, d, i and e.
 * Writing a log entry only changes the shared list. The screen catches up through a runnable on
 * the main Handler that reschedules itself, redraws the list and scrolls to its end. initData
 * starts that loop on resume and on refresh, and onPause cancels it, so the list is redrawn only
 * while the screen is visible. The buttons also clear the log, set the push badge count and toggle
 * a stored emoji flag.
 */
package com.torvovex.secretplanetandroid.activity

import android.os.Build
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.AIPlanetRecyclerAdapter
import com.torvovex.secretplanetandroid.entity.AIPlanetEntity
import com.torvovex.secretplanetandroid.entity.LogType
import com.torvovex.secretplanetandroid.service.WebSocketManager

class AIPlanetActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mIvBack: ImageView
    private lateinit var mTvContent: TextView
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: AIPlanetRecyclerAdapter
    private lateinit var mBtnRefresh: Button
    private lateinit var mBtnClear: Button
    private lateinit var mEtNum: EditText
    private lateinit var mBtnSet: Button
    private lateinit var mBtnEmoji: Button
    /**
     * Main-thread Handler that carries the refresh loop; all its callbacks are cleared before each
     * post, so at most one refresh is pending.
     */
    private val mHandle = Handler()
    /**
     * Mirrors the stored "emoji" preference and decides which label the emoji button shows.
     */
    private var mHasStart = false

    /**
     * Redraws the whole list, scrolls to the newest entry 100 ms later, then queues itself again;
     * with a heartbeat interval of 30 the next run comes after 30 / 2 * 1000 = 15000 ms.
     */
    private val mRunnable: Runnable = object : Runnable {
        override fun run() {
            mAdapter.notifyDataSetChanged()
            mIvBack.postDelayed(
                { mRecyclerView.scrollToPosition(mDataList.size - 1) },
                100
            )

            mHandle.removeCallbacksAndMessages(null)
            mHandle.postDelayed(
                this,
                WebSocketManager.heartBeatInterval / 2 * 1000.toLong()
            )
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_aiplanet
    }

    override fun initView() {
        mIvBack = findViewById(R.id.mIvBack)
        mTvContent = findViewById(R.id.mTvContent)
        mRecyclerView = findViewById(R.id.mRecyclerView)
        mBtnRefresh = findViewById(R.id.mBtnRefresh)
        mBtnClear = findViewById(R.id.mBtnClear)
        mEtNum = findViewById(R.id.mEtNum)
        mBtnSet = findViewById(R.id.mBtnSet)
        mBtnEmoji = findViewById(R.id.mBtnEmoji)

        //初始化列表
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter is built on the shared companion list, which the refresh loop redraws.
        mAdapter = AIPlanetRecyclerAdapter(mDataList)
        mRecyclerView.adapter = mAdapter

        //初始化emoji表情
        mHasStart = SPUtils.getInstance().getBoolean("emoji")
    }

    override fun initData() {
        val sdkInt = Build.VERSION.SDK_INT
        val release = Build.VERSION.RELEASE
        val versionName = "2.0.5"
        val versionCode = 2026081821
        val buildType = "release"
        val webSocketClient = WebSocketManager.mClient
        val client = WebSocketManager.mClient

        // A null client counts as not connected.
        val connected = client?.isOpen ?: false //连接是否打开

        //初始化emoji按钮
        if (mHasStart) {
            mBtnEmoji.text = "关闭Emoji"
        } else {
            mBtnEmoji.text = "开启Emoji"
        }

        mTvContent.text = "sdkInt = $sdkInt " +
                "\r\nrelease = Android $release " +
                "\r\nversionName = $versionName " +
                "\r\nversionCode = $versionCode " +
                "\r\nbuildType = $buildType " +
                "\r\nclient = $webSocketClient " +
                "\r\nclientState = $connected"

        // Cancels any pending refresh before starting a new loop, so repeated resumes or refresh
        // taps don't stack loops.
        mHandle.removeCallbacksAndMessages(null)
        mHandle.postDelayed(mRunnable, 100)
    }

    override fun onResume() {
        super.onResume()
        initData()
    }

    override fun onPause() {
        super.onPause()
        // Stops the refresh loop while the screen is hidden; onResume restarts it through
        // initData.
        mHandle.removeCallbacksAndMessages(null)
    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mBtnRefresh.setOnClickListener(this)
        mBtnClear.setOnClickListener(this)
        mBtnSet.setOnClickListener(this)
        mBtnEmoji.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        if (view == null) return

        when (view.id) {
            R.id.mIvBack -> {
                finish()
            }

            R.id.mBtnRefresh -> {
                initData()
            }

            R.id.mBtnClear -> {
                mDataList.clear()
                mAdapter.notifyDataSetChanged()
            }

            R.id.mBtnSet -> {
                val cloudPushService = PushServiceFactory.getCloudPushService()
                // Text that is empty or not a whole number sets the badge to 0.
                cloudPushService.setBadgeNum(
                    MyApplication.context,
                    mEtNum.text.toString().toIntOrNull() ?: 0
                )
            }

            R.id.mBtnEmoji -> {
                // Flips the stored value rather than the field and writes it back, so the flag
                // persists across launches; a missing key reads as false, so the first tap turns
                // emoji on.
                mHasStart = !SPUtils.getInstance().getBoolean("emoji")
                if (mHasStart) {
                    mBtnEmoji.text = "关闭Emoji"
                } else {
                    mBtnEmoji.text = "开启Emoji"
                }
                SPUtils.getInstance().put("emoji", mHasStart)
            }
        }
    }

    companion object {
        val mDataList = ArrayList<AIPlanetEntity>()
        fun add(item: String, type: Int = LogType.DEBUG.ordinal) {
            // Drops the oldest entry once 80 are held, so the log never grows past 80.
            if (mDataList.size >= 80) mDataList.removeAt(0)
            var s: String = TimeUtils.getNowString()
            // Keeps the part after the first space of the current time string, which is the clock
            // time in TimeUtils' default format, giving for example "12:05:33   message".
            s = s.split(" ")[1] + "   " + item
            // Only the list changes here; the screen shows the new entry on the next pass of the
            // refresh loop.
            mDataList.add(AIPlanetEntity(s, type))
        }

        /**
         * d, i and e are shorthands that tag the entry with the matching LogType ordinal.
         */
        fun d(item: String) {
            add(item, LogType.DEBUG.ordinal)
        }

        fun i(item: String) {
            add(item, LogType.INFO.ordinal)
        }

        fun e(item: String) {
            add(item, LogType.ERROR.ordinal)
        }
    }
}
