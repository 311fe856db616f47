/*
 * Drives the About screen: initView binds the views, initData shows the version name, and
 * initListener routes every tap to onClick, which opens web pages, an email chooser or a browser,
 * or asks viewModel for the newest build. checkVersionSuccess either toasts that the app is
 * current or shows an update dialog whose confirm button downloads the package through
 * ExecutorServiceUtils and installs it on success. mExitTime and mClickCount gate a hidden route
 * to AIPlanetActivity. The lateinit views must be bound before initData or initListener touch
 * them.
 */
package com.torvovex.secretplanetandroid.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.download.DownLoadFileCallback
import com.torvovex.secretplanetandroid.download.DownloadTask
import com.torvovex.secretplanetandroid.download.ExecutorServiceUtils
import com.torvovex.secretplanetandroid.download.FileDownLoadInfo
import com.torvovex.secretplanetandroid.entity.AboutAppEntity
import com.torvovex.secretplanetandroid.model.AboutAppModel
import com.torvovex.secretplanetandroid.service.IAboutAppView
import com.torvovex.secretplanetandroid.view.MyDialogFragment

class AboutAppActivity : BaseActivity(), View.OnClickListener, IAboutAppView {

    /**
     * Constructed during field initialization, before any view is bound, so callbacks into this
     * activity only work once initView has run.
     */
    private val viewModel = AboutAppModel(this)

    private lateinit var mIvBack: ImageView
    private lateinit var mView: View
    private lateinit var mTvVersion: TextView
    private lateinit var mLlFeedBack: LinearLayout
    private lateinit var mLlVersionUpdate: LinearLayout
    private lateinit var mLlUserAgreement: LinearLayout
    private lateinit var mLlPrivacyPolicy: LinearLayout
    private lateinit var mTvPhone: TextView
    private lateinit var mTvRecordNum: TextView

    override fun setLayoutId(): Int {
        return R.layout.activity_about_app
    }

    override fun initView() {
        mIvBack = findViewById(R.id.mIvBack)
        mView = findViewById(R.id.mView)
        mTvVersion = findViewById(R.id.mTvVersion)
        mLlFeedBack = findViewById(R.id.mLlFeedBack)
        mLlVersionUpdate = findViewById(R.id.mLlVersionUpdate)
        mLlUserAgreement = findViewById(R.id.mLlUserAgreement)
        mLlPrivacyPolicy = findViewById(R.id.mLlPrivacyPolicy)
        mTvPhone = findViewById(R.id.mTvPhone)
        mTvRecordNum = findViewById(R.id.mTvRecordNum)
    }

    override fun initData() {
        mTvVersion.text = "${getString(R.string.version)} ${AppUtils.getAppVersionName()}"
    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mLlFeedBack.setOnClickListener(this)
        mLlVersionUpdate.setOnClickListener(this)
        mLlUserAgreement.setOnClickListener(this)
        mLlPrivacyPolicy.setOnClickListener(this)
        mTvPhone.setOnClickListener(this)
        mTvRecordNum.setOnClickListener(this)
        mView.setOnClickListener(this)
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.mLlPrivacyPolicy -> {
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra("title", "${getString(R.string.private_policy)}")
                intent.putExtra("url", "https://app.example/secretplanetprotocol/spprivateprotocol.html")
                startActivity(intent)
            }
            R.id.mLlUserAgreement -> {
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra("title", "${getString(R.string.user_agreement)}")
                intent.putExtra("url", "https://app.example/secretplanetprotocol/spuserprotocol.html")
                startActivity(intent)
            }
            R.id.mLlFeedBack -> {
                // ACTION_SENDTO with a mailto URI limits the choices to mail apps, and the chooser
                // lets the user pick one.
                val data = Uri.parse("mailto:feedback@app.example")
                val intent = Intent(Intent.ACTION_SENDTO, data)
                intent.putExtra(Intent.EXTRA_SUBJECT, "${getString(R.string.feed_back)}")
                startActivity(Intent.createChooser(intent, "${getString(R.string.select_emil)}"))
            }
            R.id.mLlVersionUpdate -> {
                // Only starts the request; the answer is handled by checkVersionSuccess.
                viewModel.checkVersion()
            }
            R.id.mTvRecordNum -> {
                val data = Uri.parse("https://beian.miit.gov.cn")
                val intent = Intent(Intent.ACTION_VIEW, data)
                startActivity(intent)
            }
            R.id.mIvBack -> {
                finish()
            }

            R.id.mView -> {
                // Hidden entry: repeated quick taps open the AI planet screen
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    // The window runs from the first tap of a burst, since mExitTime is only
                    // stamped here: the first tap resets the count to 8, then eight more taps
                    // within 2000 ms bring it to 0, so nine taps open the screen.
                    mClickCount = 8
                    mExitTime = System.currentTimeMillis()
                } else {
                    mClickCount -= 1
                    if (mClickCount <= 0) {
                        val intent = Intent()
                        intent.setClass(this@AboutAppActivity, AIPlanetActivity::class.java)
                        startActivity(intent)
                        // Only the count is reset, not mExitTime, so another eight taps inside the
                        // same window open the screen again.
                        mClickCount = 8
                    }
                }
            }
        }
    }

    override fun checkVersionSuccess(t: AboutAppEntity) {
        // A missing or non-numeric build number becomes 0, which is below the threshold and
        // reports the app as current.
        val newCode = try {
            t.androidnewestbuildno.toInt()
        } catch (_: Exception) {
            0
        }

        // Builds at or below this fixed number count as current; anything greater shows the update
        // dialog.
        if (newCode <= 2026081821) {
            ToastUtils.showShort("${getString(R.string.version_latest)}")
        } else {
            // The dialog shows the server's update text; only onRightClick is overridden, so only
            // the right button starts a download.
            MyDialogFragment.getInstance("${t.androidupdatecontent}", "取消", "更新")
                .setOnReportClickListener(object : MyDialogFragment.OnReportClickListener {
                    override fun onRightClick(text: String, dialogFragment: MyDialogFragment) {
                        super.onRightClick(text, dialogFragment)
                        ToastUtils.showShort("${getString(R.string.version_download)}")
                        // The file key is apk plus the current time in milliseconds, so downloads
                        // started at different moments get different keys.
                        ExecutorServiceUtils.execute(
                            DownloadTask(
                                "apk${System.currentTimeMillis()}",
                                t.androidupdateurl,
                                object : DownLoadFileCallback {
                                    override fun onFinish(isSuccess: Boolean, downLoadInfo: FileDownLoadInfo) {
                                        println("下载结束 $isSuccess   ${downLoadInfo.fileKey} ${downLoadInfo.filePath}")
                                        // Installation is attempted only on success and when a
                                        // file path was reported; a failed download is just
                                        // logged.
                                        if (isSuccess) {
                                            downLoadInfo.filePath?.let { AppUtils.installApp(it) }
                                        }
                                    }
                                }
                            )
                        )
                    }
                })
                .setOutCancel(false)
                .setMargin(60)
                .show(this@AboutAppActivity.supportFragmentManager)
        }
    }

    /**
     * Time of the first tap in the current hidden-entry burst; starting at 0 makes the first tap
     * begin a new burst.
     */
    private var mExitTime: Long = 0
    /**
     * Taps still needed inside the burst window before AIPlanetActivity opens.
     */
    private var mClickCount = 8

}
