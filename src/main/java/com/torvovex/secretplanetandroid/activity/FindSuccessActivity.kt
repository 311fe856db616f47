/*
 * Shows a bottle message the user has picked up and lets them reply to it, open a private chat
 * with the sender, or report it. initView binds the views, and initData fills them from the
 * FindBottleEntity passed in the launching intent. initData also builds the report popup, so it
 * must run before initListener, which uses mLlReport. Replies and reports go through
 * FindSuccessModel, and its results come back through the IFindSuccessView callbacks below. Report
 * reasons are fetched on the first report tap and then cached in mReportList.
 */
package com.torvovex.secretplanetandroid.activity

import android.graphics.Bitmap
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.torvovex.secretplanetandroid.entity.FindBottleEntity
import com.torvovex.secretplanetandroid.entity.FindSuccessEntity
import com.torvovex.secretplanetandroid.event.NotifyMatchListEvent
import com.torvovex.secretplanetandroid.fragment.ReportDialogFragment
import com.torvovex.secretplanetandroid.model.FindSuccessModel
import com.torvovex.secretplanetandroid.service.IFindSuccessView
import com.google.android.material.card.MaterialCardView

import org.greenrobot.eventbus.EventBus

/**
 * 类说明 找瓶子成功页面
 */
class FindSuccessActivity : BaseActivity(), View.OnClickListener, IFindSuccessView {
    /**
     * The model is given this activity as its view, so its results come back to the callback
     * overrides in this class.
     */
    private val viewModel = FindSuccessModel(this)
    private var mUserId: String = ""
    /**
     * Both ids stay empty until initData copies them from the entity; mPickId identifies the
     * bottle in every reply and report request.
     */
    private var mPickId: String = ""
    /**
     * Assigned only in initData, so tapping mTvMore before initData has run would throw.
     */
    private lateinit var mPopupWindow: PopupWindow
    private lateinit var entity: FindBottleEntity
    override fun setLayoutId(): Int = R.layout.activity_find_success

    private lateinit var mIvImage1: ImageView
    private lateinit var mIvImage2: ImageView
    private lateinit var mTvName: TextView
    private lateinit var mTvMyName: TextView
    private lateinit var mTvContent: TextView
    private lateinit var mTvCommit: TextView
    private lateinit var mMcClose: MaterialCardView
    private lateinit var mEtSayWhat: EditText
    private lateinit var mCvPrivate: CardView
    private lateinit var mIvSend: ImageView
    private lateinit var mTvMore: TextView
    private lateinit var mIvGender: ImageView
    private lateinit var mLlReplyContent: LinearLayout
    private lateinit var mLlReply: LinearLayout
    /**
     * Must run before initData, which writes into these views.
     */
    override fun initView() {
        mIvImage1 = findViewById(R.id.mIvImage1)
        mIvImage2 = findViewById(R.id.mIvImage2)
        mTvName = findViewById(R.id.mTvName)
        mTvMyName = findViewById(R.id.mTvMyName)
        mTvContent = findViewById(R.id.mTvContent)
        mTvCommit = findViewById(R.id.mTvCommit)
        mMcClose = findViewById(R.id.mMcClose)
        mEtSayWhat = findViewById(R.id.mEtSayWhat)
        mCvPrivate = findViewById(R.id.mCvPrivate)
        mIvSend = findViewById(R.id.mIvSend)
        mTvMore = findViewById(R.id.mTvMore)
        mIvGender = findViewById(R.id.mIvGender)
        mLlReplyContent = findViewById(R.id.mLlReplyContent)
        mLlReply = findViewById(R.id.mLlReply)
    }

    override fun initData() {
        Glide.with(this).load(MyApplication.headUrl).apply(RequestOptions.circleCropTransform()).into(mIvImage2)
        mTvMyName.text = MyApplication.nickName
        mEtSayWhat.hint = MyApplication.bottleReplyPlaceHolder
        // The launcher must put a FindBottleEntity under the key "entity"; if it is missing, the
        // null cannot be cast to this non-null type and this line throws.
        entity = intent.getSerializableExtra("entity") as FindBottleEntity
        mUserId = entity.bottleuserid
        mPickId = entity.pickid
        mTvName.text = entity.bottleusernickname
        mTvContent.text = entity.bottlecontent


        // For an anonymous sender the name is masked, the private-chat card is greyed, and the
        // avatar is blurred instead of shown plainly.
        if (entity.bottleanonymousflag != 0) {//1匿名
            mTvName.text = "***"
            mCvPrivate.setCardBackgroundColor(resources.getColor(R.color.gray_99))
            Glide.with(this)
                .asBitmap()
                .load(entity.bottleuserheadimageurl)
                .into(object : SimpleTarget<Bitmap>() {
                    // The avatar is first decoded to a Bitmap so it can be blurred at scale 0.2
                    // and radius 25, then loaded again with a circle crop into mIvImage1.
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?,
                    ) {
                        Glide.with(this@FindSuccessActivity)
                            .load(ImageUtils.fastBlur(resource, 0.2f, 25f))
                            .apply(RequestOptions.circleCropTransform())
                            .into(mIvImage1)
                    }
                })
        } else
            Glide.with(this).load(entity.bottleuserheadimageurl).apply(RequestOptions.circleCropTransform())
                .into(mIvImage1)
        // Only gender 1 gets the boy icon; every other value, including 0, falls to the girl icon,
        // which is blurred when the sender is anonymous.
        if (entity.bottleusergender == 1) {
            if (entity.bottleanonymousflag != 0)//1匿名
                setPic(R.drawable.ic_boy, mIvGender)
            else
                mIvGender.setImageResource(R.drawable.ic_boy)
        } else {
            if (entity.bottleanonymousflag != 0)//1匿名
                setPic(R.drawable.ic_girl, mIvGender)
            else mIvGender.setImageResource(R.drawable.ic_girl)
        }
        // Posted each time initData runs, so any subscriber is told once per opening of this
        // screen.
        EventBus.getDefault().post(NotifyMatchListEvent(true))
        val view = LayoutInflater.from(this).inflate(R.layout.popup_report, null)
        mPopupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A touch outside the popup dismisses it.
        mPopupWindow.isOutsideTouchable = true
        mLlReport = view.findViewById(R.id.mLlReport)
        mLlDel = view.findViewById(R.id.mLlDel)
        // Only the report entry is offered from this popup.
        mLlDel.visibility = View.GONE
    }

    /**
     * Loads a drawable resource as a Bitmap, blurs it with the same scale and radius as the
     * anonymous avatar, and circle-crops it into the given view.
     */
    private fun setPic(result: Int, view: ImageView) {
        Glide.with(this)
            .asBitmap()
            .load(result)
            .into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: com.bumptech.glide.request.transition.Transition<in Bitmap?>?,
                ) {
                    Glide.with(this@FindSuccessActivity).load(ImageUtils.fastBlur(resource, 0.2f, 25f))
                        .apply(RequestOptions.circleCropTransform())
                        .into(view)
                }
            })
    }

    /**
     * On ret "ok" the input row is swapped for the reply view and the private-chat card is shown.
     * Otherwise error is shown in preference to reason, and if both are empty nothing is shown.
     */
    override fun getMatchInfoSuccess(t: FindSuccessEntity) {
        if (t.ret == "ok") {
            mLlReply.visibility = View.GONE
            mLlReplyContent.visibility = View.VISIBLE
            mCvPrivate.visibility = View.VISIBLE
        } else {
            if (t.error.isNotEmpty()) {
                ToastUtils.showLong(t.error)
            } else if (t.reason.isNotEmpty()) {
                ToastUtils.showLong(t.reason)
            }
        }
    }

    /**
     * Both are views inside the popup layout and are assigned in initData, not initView.
     */
    private lateinit var mLlReport: LinearLayout
    private lateinit var mLlDel: LinearLayout
    override fun initListener() {
        mTvMore.setOnClickListener(this)
        mLlReport.setOnClickListener(this)
        mMcClose.setOnClickListener(this)
        mIvSend.setOnClickListener(this)
        mCvPrivate.setOnClickListener(this)
        mEtSayWhat.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The check uses the untrimmed text, so whitespace alone shows the send icon, but
                // onClick then trims the text and sends nothing. INVISIBLE keeps the icon's space
                // in the layout.
                if (mEtSayWhat.text.toString().isEmpty()) {
                    mIvSend.visibility = View.INVISIBLE
                } else {
                    mIvSend.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The popup opens anchored just below the mTvMore view.
            R.id.mTvMore -> mPopupWindow.showAsDropDown(v)
            R.id.mCvPrivate -> {
                // Anonymous senders cannot be chatted with, so the tap does nothing; otherwise the
                // chat opens with the sender's id, displayed name, avatar and gender.
                if (entity.bottleanonymousflag != 0) {
                } else PrivateChatActivity.getInstance(
                        this,
                        mUserId,
                        101,
                        "",
                        mTvName.text.toString(),
                        entity.bottleuserheadimageurl,
                        entity.bottleusergender
                )
            }
            R.id.mMcClose -> finish()
            R.id.mIvSend -> {
                // For example, "  hi " becomes "hi", which is shown in mTvCommit and sent;
                // whitespace-only input returns early.
                val trim = mEtSayWhat.text.toString().trim()
                if (trim.isEmpty()) return
                // The text is written here before any result of the request arrives.
                mTvCommit.text = trim
                viewModel.replyBottle(mPickId, trim)
            }
            R.id.mLlReport -> {
                // The first tap only fetches the reasons; the dialog then opens from
                // getReportReasonListSuccess. Later taps reuse the cached list.
                if (mReportList.size <= 0) {
                    viewModel.getReportReasonList()
                } else showReportDialog()
            }
            else -> {

            }
        }
    }

    /**
     * Filled only by a non-empty server list; while it is empty, every report tap fetches again.
     */
    private val mReportList = ArrayList<String>()
    private fun showReportDialog() {
        mPopupWindow.dismiss()
        val dialogFragment = ReportDialogFragment.getInstance(mReportList)
        // Sizes are in dp: the full screen width, and the screen height less 280. For example,
        // 1080 by 2340 px at density 3 gives 360 dp by 780 − 280 = 500 dp.
        dialogFragment.setSize(
            SizeUtils.px2dp(ScreenUtils.getAppScreenWidth().toFloat()),
            SizeUtils.px2dp(ScreenUtils.getAppScreenHeight().toFloat()) - 280
        )
        dialogFragment.setShowBottom(true)
        dialogFragment.setOnReportClickListener(object : ReportDialogFragment.OnReportCommitListener {
            // The chosen reason and the detail text are sent with this bottle's pick id and an
            // empty fourth argument.
            override fun onCommitClick(text: String, detail: String, dialogFragment: ReportDialogFragment) {
                super.onCommitClick(text, detail, dialogFragment)
                viewModel.reportBottle(text, detail, mPickId, "")
            }
        })
        dialogFragment.show(supportFragmentManager)
    }

    override fun reportBottleSuccess(t: BottleReportEntity) {
        // A success toast is shown on ret "ok"; any other ret shows the server's error text.
        if (t.ret == "ok") {
            ToastUtils.showLong("举报成功")
        } else ToastUtils.showLong(t.error)
    }

    override fun getReportReasonListSuccess(t: BottleReportEntity) {
        val reportreasonlist = t.reportreasonlist
        // A null or empty list leaves the cache as it was and opens no dialog.
        if (reportreasonlist != null && reportreasonlist.size > 0) {
            mReportList.clear()
            mReportList.addAll(reportreasonlist)
            showReportDialog()
        }
    }
}
