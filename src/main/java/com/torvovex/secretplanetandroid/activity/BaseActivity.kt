/*
 * Provides the shared base for the app's screens. onCreate locks the screen to portrait and sets a
 * white status bar and background, then inflates the subclass layout and calls initView, initData
 * and initListener in that order. A static list tracks every created instance so that a forced
 * logout can finish all of them. While an instance is started, it is registered with the default
 * EventBus and handles logout, match and call events on the main thread. It reuses one dialog
 * fragment for each kind of event and toggles it between shown and dismissed.
 */
package com.torvovex.secretplanetandroid.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.event.AcceptPhoneEvent
import com.torvovex.secretplanetandroid.event.CllPhoneEvent
import com.torvovex.secretplanetandroid.event.MatchYouEvent
import com.torvovex.secretplanetandroid.event.UserOtherLoginEvent
import com.torvovex.secretplanetandroid.fragment.CallPhoneDialogFragment
import com.torvovex.secretplanetandroid.fragment.MatchYouDialogFragment
import com.torvovex.secretplanetandroid.hideBottomUIMenu
import com.torvovex.secretplanetandroid.util.StatusBarUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : AppCompatActivity() {
    private var mCallPhoneDialogFragment: CallPhoneDialogFragment? = null
    private var mMatchYouDialogFragment: MatchYouDialogFragment? = null

    override fun onStart() {
        super.onStart()
        // Registration lasts from onStart to onStop, so only started activities receive the events
        // below. The subscriptions are not sticky, so an event posted while an activity is stopped
        // is not delivered to it later.
        EventBus.getDefault().register(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 强制为竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        StatusBarUtil.setColor(
            this,
            Color.parseColor("#ffffff")
        )

        // 设置根布局的背景色
        window.decorView.setBackgroundColor(Color.parseColor("#ffffff"))

        hideBottomUIMenu(this)

        // This runs before initView so subclasses can find their views. Subclasses also rely on
        // initView running before initData and initListener, because those use the views and
        // adapters that initView creates.
        setContentView(setLayoutId())

        //管理activity
        activityList.add(this)

        initView()
        initData()
        initListener()

    }

    /**
     * 设置布局
     */
    abstract fun setLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun initListener()

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun notifyData(message: UserOtherLoginEvent) {
        // The new LoginActivity is created after startActivity returns, so it is not in
        // activityList when finishAllActivity finishes and clears that list.
        if (message.hasLogin && MyApplication.userToken.isNotEmpty()) {
            val intent = Intent()
            intent.setClass(
                this,
                LoginActivity::class.java
            )
            intent.putExtra("showLogin", true)
            startActivity(intent)
            finishAllActivity()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun matchYou(message: MatchYouEvent) {
        if (MyApplication.userToken.isNotEmpty()) {
            // The fragment is built once with the first event's entity. Later events reach it only
            // through update.
            if (mMatchYouDialogFragment == null) {
                mMatchYouDialogFragment = MatchYouDialogFragment.getInstance(message.entity)
            }
            // A second event while the dialog is shown closes it instead of showing the new
            // entity. Otherwise the same fragment is updated and shown.
            mMatchYouDialogFragment?.let { fragment ->

                if (fragment.isAdded && fragment.isVisible) {
                    fragment.dismiss()
                } else {
                    fragment.update(message.entity)
                        .setMargin(10)
                        .setShowTop(true)
                        .setOutCancel(true)
                        .setDimAmout(0.0f)
                        .show(
                            supportFragmentManager
                        )
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun callPhone(message: CllPhoneEvent) {
        if (MyApplication.userToken.isNotEmpty()) {
            if (mCallPhoneDialogFragment == null) {
                mCallPhoneDialogFragment = CallPhoneDialogFragment.getInstance(message.entity)
            }
            mCallPhoneDialogFragment?.let { fragment ->

                if (fragment.isAdded && fragment.isVisible) {
                    fragment.dismiss()
                } else {
                    // This is the same chain as in matchYou, except that it uses
                    // setOutCancel(false).
                    fragment.update(message.entity)
                        .setMargin(10)
                        .setShowTop(true)
                        .setOutCancel(false)
                        .setDimAmout(0.0f)
                        .show(
                            supportFragmentManager
                        )
                }
            }
            // For types 3, 4 and 5, the dialog ends up dismissed after the toggle above has run.
            if (message.type == 3 || message.type == 4 || message.type == 5) {
                if (mCallPhoneDialogFragment != null) {
                    mCallPhoneDialogFragment?.dismiss()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun acceptPhone(message: AcceptPhoneEvent) {
        if (message.hasAccept) {
            message.entity?.let {
                CallPhoneActivity.getInstance(this, message.type, it)
            }

        }
    }

    companion object {
        /**
         * This list is shared by every BaseActivity subclass in the process. Entries are added in
         * onCreate and removed in onDestroy.
         */
        private val activityList = ArrayList<Activity>()

    }

    override fun onDestroy() {
        super.onDestroy()
        //移除集合中的activity
      activityList.remove(this)

    }
    override fun onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
    }

    open fun showToast(message: String) {
        ToastUtils.showShort(message)

    }

    open fun finishAllActivity() {
        //finish所有的activity
        for (i in activityList.indices) {
            // finish only schedules destruction, so onDestroy removes entries after this loop ends
            // and does not disturb the index walk. The list is then cleared outright.
            val activity = activityList[i]
            if (!activity.isFinishing) {
                println("关闭页面-----" + activity.javaClass.name)
                activity.finish()
            }
        }
        //将集合清空
        activityList.clear()
    }

}
