/*
 * Shows the profile of a private-chat partner and offers four actions on that user: block or
 * unblock, view their profile, clear the chat history and report them. Name, avatar, gender and id
 * come from the launching intent in initData, and the id stored in mUserId is what every later
 * request sends, so initData must run before any click is handled. Every server call goes through
 * PrivateChatDetailsModel, which reports back through the IPrivateChatDetailsView callbacks at the
 * bottom of the class. Report reasons are fetched only once and kept in mReportList for later
 * taps.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.db.DBUtils
import com.torvovex.secretplanetandroid.entity.BlackListEntity
import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.torvovex.secretplanetandroid.entity.ClearPrivateChatHistoryEntity
import com.torvovex.secretplanetandroid.entity.PrivateChatDetailsEntity
import com.torvovex.secretplanetandroid.event.NotifyChatHistoryEvent
import com.torvovex.secretplanetandroid.event.NotifyChatListDataEvent
import com.torvovex.secretplanetandroid.fragment.ReportDialogFragment
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getRoundImage
import com.torvovex.secretplanetandroid.model.PrivateChatDetailsModel
import com.torvovex.secretplanetandroid.service.IPrivateChatDetailsView
import com.torvovex.secretplanetandroid.view.MyDialogFragment
import com.google.android.material.switchmaterial.SwitchMaterial
import org.greenrobot.eventbus.EventBus

class PrivateChatDetailsActivity : BaseActivity(), View.OnClickListener, IPrivateChatDetailsView {
    override fun setLayoutId(): Int {
        return R.layout.activity_private_chat_details
    }

    /**
     * The model receives this activity as its view, so each request made here returns through one
     * of the *Success overrides below.
     */
    private val viewModel = PrivateChatDetailsModel(this)
    private lateinit var mLlRoot: LinearLayout
    private lateinit var mIvBack: ImageView
    private lateinit var mIvHeader: ImageView
    private lateinit var mIvGender: ImageView
    private lateinit var mTvName: TextView
    private lateinit var mLlLook: LinearLayout
    private lateinit var mLlClear: LinearLayout
    private lateinit var mLlReport: LinearLayout
    private lateinit var mSwitch: SwitchMaterial

    /*
    * 要举报的人的id
    * */
    private var mUserId: String = ""


    /**
     * 举报内容列表
     */
    private val mReportList = ArrayList<String>()
    /**
     * initData and initListener read these lateinit fields, so this binding must happen first, or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    override fun initView() {
        mLlRoot = findViewById(R.id.mLlRoot)
        mIvBack = findViewById(R.id.mIvBack)
        mIvHeader = findViewById(R.id.mIvHeader)
        mIvGender = findViewById(R.id.mIvGender)
        mTvName = findViewById(R.id.mTvName)
        mLlLook = findViewById(R.id.mLlLook)
        mLlClear = findViewById(R.id.mLlClear)
        mLlReport = findViewById(R.id.mLlReport)
        mSwitch = findViewById(R.id.mSwitch)
    }

    override fun initData() {
        val name = intent.getStringExtra("name")
        val notEmptyString = getNotEmptyString(name)
        mTvName.text = notEmptyString
        val header = intent.getStringExtra("header")
        val header2 = getNotEmptyString(header)
        getRoundImage(this, header2, mIvHeader)
        val id = intent.getStringExtra("id")
        // Kept as the target id for the blacklist check, block, unblock, profile view, clear and
        // report requests.
        mUserId = getNotEmptyString(id)
        val gender = intent.getIntExtra("gender", 0)
        // Only 1 selects the boy icon; any other value, including the default 0 used when the
        // extra is missing, shows the girl icon.
        if (gender == 1) {
            mIvGender.setImageResource(R.drawable.ic_boy)
        } else {
            mIvGender.setImageResource(R.drawable.ic_girl)
        }
        // The switch state is known only after the server answers in hasBlackUserSuccess.
        viewModel.hasBlackUser(mUserId)
    }

    override fun hasBlackUserSuccess(t: PrivateChatDetailsEntity) {
        // A reply other than "ok" leaves the switch as laid out; with "ok", blackflag 1 checks it
        // and any other value unchecks it.
        if (t.ret == "ok") {
            mSwitch.isChecked = t.blackflag == 1
        }
    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mLlLook.setOnClickListener(this)
        mLlClear.setOnClickListener(this)
        mLlReport.setOnClickListener(this)
        // A click listener rather than a checked-change listener, so setting isChecked in
        // hasBlackUserSuccess does not fire a request; by the time this runs the switch has
        // already toggled, so isChecked is the new state.
        mSwitch.setOnClickListener {
            if (mSwitch.isChecked) {
                viewModel.blackUser(mUserId)
            } else {
                viewModel.unBlackUser(mUserId, 0)
            }
        }
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.mIvBack -> {
                finish()
            }
            R.id.mLlLook -> {
                val intent = Intent()
                intent.setClass(this, UserDetailsActivity::class.java)
                intent.putExtra("id", mUserId)
                startActivity(intent)
            }
            R.id.mLlClear -> {
                MyDialogFragment.getInstance("清空聊天记录", "取消", "确定")
                    .setOnReportClickListener(object : MyDialogFragment.OnReportClickListener {
                        override fun onRightClick(
                            content: String,
                            dialogFragment: MyDialogFragment
                        ) {
                            super.onRightClick(content, dialogFragment)
                            // The local database copy is deleted at once, before the server
                            // request is sent and whatever it replies.
                            DBUtils.clearChatHistory(mUserId)
                            viewModel.clearHistory(mUserId)
                        }
                    }).setOutCancel(true).setMargin(60)
                    .show(supportFragmentManager)
            }
            R.id.mLlReport -> {
                // The first tap only requests the reasons; getReportReasonListSuccess then fills
                // the list and opens the dialog, and later taps open it straight from the cached
                // list.
                if (mReportList.size <= 0) {
                    viewModel.getReportReasonList()
                } else {
                    showReportDialog()
                }
            }
        }
    }

    /**
     * 显示举报对话框
     */
    private fun showReportDialog() {
        val instance = ReportDialogFragment.getInstance(mReportList)
        // Converts screen pixels to dp: on a 1080 by 2340 px screen at density 3 this gives 360 dp
        // wide and 780 − 280 = 500 dp high, shown at the bottom.
        instance.setSize(
            SizeUtils.px2dp(ScreenUtils.getAppScreenWidth().toFloat()),
            SizeUtils.px2dp(ScreenUtils.getAppScreenHeight().toFloat()) - 280
        )
            .setShowBottom(true)
        instance.setOnReportClickListener(object : ReportDialogFragment.OnReportCommitListener {
            override fun onCommitClick(
                type: String,
                info: String,
                dialogFragment: ReportDialogFragment
            ) {
                super.onCommitClick(type, info, dialogFragment)
                // Sends the chosen reason type and free text for mUserId; the outcome is shown in
                // reportBottleSuccess.
                viewModel.reportBottle(type, info, mUserId)
            }
        })
        instance.show(supportFragmentManager)
    }

    override fun blackUserSuccess(t: BottleReportEntity) {

    }

    override fun unBlackUserSuccess(t: BlackListEntity, position: Int) {

    }

    override fun reportBottleSuccess(t: BottleReportEntity) {
        if (t.ret == "ok") {
            ToastUtils.showLong("举报成功")
        } else {
            // On failure the server's error text is shown as given.
            ToastUtils.showLong(t.error)
        }
    }

    override fun getReportReasonListSuccess(t: BottleReportEntity) {
        val reportreasonlist = t.reportreasonlist
        // A null or empty list leaves the cache empty and shows nothing, so the next report tap
        // asks again.
        if (reportreasonlist != null && reportreasonlist.size > 0) {
            // Cleared first so a repeat fetch replaces the reasons instead of appending
            // duplicates.
            mReportList.clear()
            mReportList.addAll(reportreasonlist)
            showReportDialog()
        }
    }

    override fun clearHistorySuccess(t: ClearPrivateChatHistoryEntity) {
        if (t.ret == "ok") {
            ToastUtils.showLong("清空成功")
            //通知私聊列表刷新
            EventBus.getDefault().post(NotifyChatHistoryEvent(true))
            EventBus.getDefault().post(NotifyChatListDataEvent(true))
        }
    }
}
