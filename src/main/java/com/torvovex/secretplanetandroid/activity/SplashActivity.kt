/*
 * Runs the launch screen, starting with a consent dialog that has a tappable policy link. Only
 * after consent, which is stored in SPUtils under HAS_AGREE, does initApp run. initApp sets up a
 * notification channel and the device identifier, then asks SplashModel for configuration and
 * version data. The model answers through the ISplashView callbacks getConfigSuccess and
 * checkVersionSuccess. checkVersionSuccess either moves on with next, or shows an update dialog
 * that downloads the package on an executor and installs it if the download succeeds. next waits
 * one second, opens the login or main screen based on MyApplication state, then closes this
 * activity.
 */
package com.torvovex.secretplanetandroid.activity

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.download.DownLoadFileCallback
import com.torvovex.secretplanetandroid.download.DownloadTask
import com.torvovex.secretplanetandroid.download.ExecutorServiceUtils
import com.torvovex.secretplanetandroid.download.FileDownLoadInfo
import com.torvovex.secretplanetandroid.entity.AboutAppEntity
import com.torvovex.secretplanetandroid.entity.SplashEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getUUID
import com.torvovex.secretplanetandroid.hideBottomUIMenu
import com.torvovex.secretplanetandroid.model.SplashModel
import com.torvovex.secretplanetandroid.service.ISplashView
import com.torvovex.secretplanetandroid.service.WebSocketManager
import com.torvovex.secretplanetandroid.util.StatusBarUtil
import com.torvovex.secretplanetandroid.view.MyDialogFragment

/**
 * 启动页
 */
class SplashActivity : BaseActivity(), ISplashView {

    /**
     * The model receives this activity as its ISplashView, so its results come back through the
     * overridden callbacks below.
     */
    private var viewModel = SplashModel(this)

    /**
     * Besides giving the layout, this forces portrait orientation, makes the status bar
     * translucent and hides the navigation buttons.
     */
    override fun setLayoutId(): Int {

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        StatusBarUtil.setTranslucentForImageView(this, null)

        // 隐藏虚拟按键
        this.hideBottomUIMenu()

        return R.layout.activity_splash
    }

    private fun checkUpdate() {
        viewModel.checkVersion()
    }

    /**
     * The server build number is compared with the constant below. A missing or non-numeric value
     * parses to 0, so for example "abc" gives 0, the test fails, and the app goes straight to
     * next(). There are three outcomes: a mandatory update dialog, an optional one, or no dialog.
     */
    override fun checkVersionSuccess(t: AboutAppEntity) {
        // Debug print of the same comparison, its parsed value and the constant.
        println("${(t.androidnewestbuildno.toIntOrNull() ?: 0) > 2026081821} ${t.androidnewestbuildno.toIntOrNull() ?: 0} 2026081821")
        if ((t.androidnewestbuildno.toIntOrNull() ?: 0) > 2026081821) {
            // Mandatory branch: tapping outside cannot dismiss the dialog, the left button closes
            // the activity, and the right button starts the download.
            if (t.androidmustupdate) {
                MyDialogFragment.getInstance(t.androidupdatecontent.toString(), "退出",
                    "更新"
                )
                    .setOnReportClickListener(object : MyDialogFragment.OnReportClickListener {
                        override fun onRightClick(text: String, dialogFragment: MyDialogFragment) {
                            super.onRightClick(text, dialogFragment)

                            ToastUtils.showShort(getString(R.string.version_download))

                            // The file key includes the current time in milliseconds, so each
                            // download attempt gets a different key.
                            ExecutorServiceUtils.execute(DownloadTask("apk${System.currentTimeMillis()}",
                                t.androidupdateurl, object : DownLoadFileCallback {
                                    override fun onError(e: Throwable?, info: FileDownLoadInfo?) {
                                        super.onError(e, info)
                                    }

                                    override fun onProgress(
                                        progress: Double, downLoadInfo: FileDownLoadInfo?,
                                    ) {
                                        super.onProgress(progress, downLoadInfo)
                                    }

                                    override fun onStart(downLoadInfo: FileDownLoadInfo?) {
                                        super.onStart(downLoadInfo)
                                    }

                                    override fun onSuccess(info: FileDownLoadInfo?) {
                                        super.onSuccess(info)
                                    }

                                    override fun onFinish(
                                        isSuccess: Boolean, downLoadInfo: FileDownLoadInfo,
                                    ) {
                                        // Installation is attempted only on success and only when
                                        // the download reports a non-null file path.
                                        println("下载结束 $isSuccess   ${downLoadInfo.fileKey} ${downLoadInfo.filePath}")
                                        if (isSuccess) {
                                            downLoadInfo.filePath?.let { AppUtils.installApp(it) }
                                        }
                                    }
                                }))
                        }

                        override fun onLeftClick(text: String, dialogFragment: MyDialogFragment) {
                            super.onLeftClick(text, dialogFragment)
                            finish()
                        }
                    }).setOutCancel(false).setMargin(60).show(supportFragmentManager)
            } else {
                // HAS_UPDATE is set to true when the user cancels an optional update. While it
                // stays true, optional updates skip the dialog and go straight to next().
                if (SPUtils.getInstance().getBoolean("HAS_UPDATE", false)) {
                    next()
                } else {
                    MyDialogFragment.getInstance(t.androidupdatecontent.toString(),
                        "取消", "更新"
                    )
                        .setOnReportClickListener(object : MyDialogFragment.OnReportClickListener {
                            override fun onRightClick(text: String, dialogFragment: MyDialogFragment) {
                                super.onRightClick(text, dialogFragment)

                                ToastUtils.showShort(getString(R.string.version_download))

                                ExecutorServiceUtils.execute(DownloadTask("apk${System.currentTimeMillis()}",
                                    t.androidupdateurl, object : DownLoadFileCallback {
                                        override fun onError(
                                            e: Throwable?, info: FileDownLoadInfo?,
                                        ) {
                                            super.onError(e, info)
                                        }

                                        override fun onProgress(
                                            progress: Double, downLoadInfo: FileDownLoadInfo?,
                                        ) {
                                            super.onProgress(progress, downLoadInfo)
                                        }

                                        override fun onStart(downLoadInfo: FileDownLoadInfo?) {
                                            super.onStart(downLoadInfo)
                                        }

                                        override fun onSuccess(info: FileDownLoadInfo?) {
                                            super.onSuccess(info)
                                        }

                                        override fun onFinish(
                                            isSuccess: Boolean, downLoadInfo: FileDownLoadInfo,
                                        ) {
                                            println("下载结束 $isSuccess   ${downLoadInfo.fileKey} ${downLoadInfo.filePath}")
                                            if (isSuccess) {
                                                downLoadInfo.filePath?.let { AppUtils.installApp(it) }
                                            }
                                            // Unlike the mandatory branch, this one continues to
                                            // next() whether or not the download succeeded. It
                                            // goes through runOnUiThread because next() creates a
                                            // Handler, which needs a thread with a Looper.
                                            runOnUiThread { next() }
                                        }
                                    }))
                            }

                            override fun onLeftClick(
                                text: String, dialogFragment: MyDialogFragment,
                            ) {
                                super.onLeftClick(text, dialogFragment)

                                // Saves the cancel choice so the optional dialog is not shown on
                                // later launches.
                                SPUtils.getInstance().put("HAS_UPDATE", true)

                                next()
                            }
                        }).setOutCancel(false).setMargin(60)
                        .show(supportFragmentManager)
                }
            }
        } else {
            next()
        }
    }

    /**
     * Routing: an empty token opens Login, a token with gender 0 also opens Login, and anything
     * else opens Main with the "push" extra. flag is read when next() is called, not when the
     * delayed task runs.
     */
    private fun next() {
        val flag = MyApplication.mDeviceId.isNotEmpty()
        val next = this
        // Handler() binds to the calling thread's Looper. The one-second delay keeps the splash
        // screen visible before the activity finishes.
        Handler().postDelayed({
            val intent = Intent()
            if (MyApplication.userToken != "") {
                if (MyApplication.gender == 0) {
                    intent.setClass(next, LoginActivity::class.java)
                } else {
                    intent.putExtra("push", flag)
                    intent.setClass(next, MainActivity::class.java)
                }
            } else {
                intent.setClass(next, LoginActivity::class.java)
            }
            startActivity(intent)
            finish()
        }, 1000)
    }

    /**
     * Consent gate: once HAS_AGREE is stored, later launches skip the dialog and call initApp
     * directly.
     */
    override fun initView() {

        if (SPUtils.getInstance().getBoolean("HAS_AGREE", false)) {
            initApp()
        } else {
            // The span offsets below depend on this prefix's length, so changing its text moves
            // the clickable range with it.
            val str = "感谢您信任并下载使用${resources.getString(R.string.app_name)}。\n\n依据相关法律法规，我们将在充分保障您的知情权且获得您的明确授权后收集、使用您的个人信息。请您务必仔细阅读"

            val spannableStringBuilder = SpannableStringBuilder(str)
            spannableStringBuilder.append("《用户隐私政策条款》")
            // The range from str.length to str.length + 10 covers exactly the ten characters of
            // the appended policy title. If the title text changes, the 10 must change too.
            spannableStringBuilder.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    startActivity(Intent(this@SplashActivity, WebActivity::class.java).putExtra("title",
                        "用户隐私政策条款"
                    ).putExtra("url",
                        "https://web.example/protocol/privacy.html"
                    ))
                }

                // Draws the link in the app's blue without an underline, replacing the default
                // link styling.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = getColor(R.color.blue)
                    ds.isUnderlineText = false
                }
            }, str.length, str.length + 10, 0)
            spannableStringBuilder.append("，并确保您已全部了解关于您个人信息的收集使用规则。\n\n")

            // The left button quits the app screen. The right button saves consent and continues
            // to initApp. setOutCancel(false) keeps outside taps from dismissing the dialog
            // without a choice.
            MyDialogFragment.getInstance("温馨提示", "放弃使用", "同意").setContentView(spannableStringBuilder).setOnReportClickListener(object : MyDialogFragment.OnReportClickListener {
                override fun onLeftClick(text: String, dialogFragment: MyDialogFragment) {
                    super.onLeftClick(text, dialogFragment)
                    finish()
                }

                override fun onRightClick(text: String, dialogFragment: MyDialogFragment) {
                    super.onRightClick(text, dialogFragment)
                    SPUtils.getInstance().put("HAS_AGREE", true)
                    initApp()
                }
            }).setMargin(30).setOutCancel(false).show(supportFragmentManager)

        }
    }

    /**
     * Runs only after consent, either from the stored flag or from the dialog's agree button.
     */
    private fun initApp() {
        // Calling createNotificationChannel with an existing channel id does not create a
        // duplicate, so running this on every launch is harmless.
        var channel =
            NotificationChannel("666", "新消息", NotificationManager.IMPORTANCE_HIGH)
        channel.enableLights(false)
        channel.setShowBadge(true)
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        channel.setAllowBubbles(true)
        val manager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)

        // Uses the stored identifier if there is one. Otherwise it builds one from the prefix and
        // getUUID, and the result is published through MyApplication.UDID.
        var udid = SPUtils.getInstance().getString("USER_UDID")

        if (getNotEmptyString(udid) == "") {
            udid = "SECRETPLANET-" + baseContext.getUUID()
        }

        MyApplication.UDID = udid

        // Both requests are started back to back. Their results arrive separately through
        // getConfigSuccess and checkVersionSuccess, so navigation does not wait for the
        // configuration.
        viewModel.getConfig(DeviceUtils.getManufacturer(),
            AppUtils.getAppVersionName()
        )

        checkUpdate()
    }

    /**
     * The WebSocket endpoint and heartbeat interval are overwritten only when the server sends a
     * non-empty push URL; otherwise WebSocketManager keeps its current values.
     */
    override fun getConfigSuccess(t: SplashEntity) {
        if (t.pushserverurl.isNotEmpty()) {
            WebSocketManager.url = t.pushserverurl

            WebSocketManager.heartBeatInterval = t.hearbeatinterval.toInt()
        }
    }

    /**
     * Left empty because all startup work starts from initView.
     */
    override fun initData() {

    }

    override fun initListener() {

    }
}
