/*
 * Lets the user write a post of at most 240 trimmed characters, choose a reply count and an
 * anonymous flag, and submit them through SendPlanetModel. initView builds the views and the
 * reply-count popup, then initListener wires them, so that order is needed before any listener
 * fires. Clicks are all routed through onClick, which updates the shared fields mCount and
 * mHasAnonymous that the publish branch reads. The model is given this activity as its
 * ISendPlanetView, and sendPlanetSuccess handles the reply: it finishes on success, offers a
 * recharge path on low balance, or shows an error toast.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.fragment.OnChangeMoneyListener
import com.torvovex.secretplanetandroid.fragment.RechargeMoneyDialogFragment
import com.torvovex.secretplanetandroid.model.SendPlanetModel
import com.torvovex.secretplanetandroid.service.ISendPlanetView
import com.torvovex.secretplanetandroid.view.MyDialogFragment
import com.google.android.material.switchmaterial.SwitchMaterial

class SendPlanetActivity : BaseActivity(), View.OnClickListener, ISendPlanetView {
    /**
     * Built when the activity is constructed, passing this activity as the view that the model
     * reports results to.
     */
    private val viewModel = SendPlanetModel(this)
    private lateinit var mTvBack: TextView
    private lateinit var mTvPublish: TextView
    private lateinit var mTvHint: TextView
    private lateinit var mEtContent: EditText
    private lateinit var mTvReplyCount: TextView
    private lateinit var mIvReplyCount: ImageView
    private lateinit var mSwitch: SwitchMaterial
    /**
     * The default 999 is the same value the mLlMore choice sets, so a post sent without opening
     * the popup uses that option.
     */
    private var mCount = 999
    private lateinit var mPopupWindow: PopupWindow
    private lateinit var mLlOne: LinearLayout
    private lateinit var mLlTen: LinearLayout
    private lateinit var mLlMore: LinearLayout
    /**
     * Passed into the recharge dialog as its starting amount and overwritten when that dialog
     * reports a new amount.
     */
    var mMoney: Int = 0
    /**
     * Kept as 0 or 1 and sent as the string "0" or "1".
     */
    private var mHasAnonymous = 0

    override fun setLayoutId(): Int {
        return R.layout.activity_send_planet
    }

    override fun initView() {
        mTvBack = findViewById(R.id.mTvBack)
        mTvPublish = findViewById(R.id.mTvPublish)
        mTvHint = findViewById(R.id.mTvHint)
        mEtContent = findViewById(R.id.mEtContent)
        mTvReplyCount = findViewById(R.id.mTvReplyCount)
        mIvReplyCount = findViewById(R.id.mIvReplyCount)
        mSwitch = findViewById(R.id.mSwitch)
        // Inflated with a null root, so the popup's size comes from the WRAP_CONTENT values below.
        val popView: View = LayoutInflater.from(this).inflate(R.layout.popup_add_planet, null)
        mPopupWindow = PopupWindow(popView, WRAP_CONTENT, WRAP_CONTENT).apply {
            // Lets a tap outside the popup dismiss it without picking a count.
            isOutsideTouchable = true
        }
        mLlOne = popView.findViewById(R.id.mLlOne)
        mLlTen = popView.findViewById(R.id.mLlTen)
        mLlMore = popView.findViewById(R.id.mLlMore)

    }

    override fun initData() {
        mEtContent.hint = MyApplication.bottlePlaceHolder
    }

    override fun initListener() {
        mTvBack.setOnClickListener(this)
        mTvPublish.setOnClickListener(this)
        mTvReplyCount.setOnClickListener(this)
        mIvReplyCount.setOnClickListener(this)
        mSwitch.setOnClickListener(this)
        mLlOne.setOnClickListener(this)
        mLlTen.setOnClickListener(this)
        mLlMore.setOnClickListener(this)
        mEtContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Counts the trimmed text, matching the check in the publish branch. For example,
                // 250 characters give an overflow of 250 - 240 = 10 in the hint.
                val content = mEtContent.text.toString().trim()
                if (content.length > 240) {
                    mTvHint.visibility = View.VISIBLE
                    mTvHint.text = "已超${content.length - 240}字"
                } else {
                    // INVISIBLE rather than GONE keeps the hint's space, so the layout does not
                    // shift as the limit is crossed.
                    mTvHint.visibility = View.INVISIBLE
                }

            }

        })
    }

    override fun onClick(p0: View?) {
        p0?.let {
            when (p0.id) {
                R.id.mTvBack -> {
                    finish()
                }
                R.id.mTvPublish -> {
                    val content = mEtContent.text.toString().trim()
                    // Empty or over-limit text returns silently; for overflow, the only feedback
                    // is the hint shown by the text watcher.
                    if (content.isEmpty()) {
                        return
                    }
                    if (content.length > 240) {
                        return
                    }
                    viewModel.sendPlanet(content, mCount, mHasAnonymous.toString())
                }
                R.id.mTvReplyCount -> {
                    // The label and the icon open the same popup, anchored below whichever view
                    // was tapped.
                    mPopupWindow.showAsDropDown(p0)

                }
                R.id.mIvReplyCount -> {
                    mPopupWindow.showAsDropDown(p0)
                }
                R.id.mSwitch -> {
                    // Reads the switch after the click has already toggled it, so the flag matches
                    // the state the user sees.
                    mHasAnonymous = if (mSwitch.isChecked) 1 else 0
                }
                R.id.mLlOne -> {
                    mPopupWindow.dismiss()
                    mCount = 1
                    mTvReplyCount.text = "1次"
                }
                R.id.mLlTen -> {
                    mPopupWindow.dismiss()
                    mCount = 10
                    mTvReplyCount.text = "10次"
                }
                R.id.mLlMore -> {
                    mPopupWindow.dismiss()
                    mCount = 999
                    mTvReplyCount.text = "不限制"
                }
            }
        }
    }

    override fun sendPlanetSuccess(t: UserInfoEntity) {
        // Success needs ret to equal "ok" exactly; any other value falls through to the reason and
        // error checks below.
        if (t.ret == "ok") {
            ToastUtils.showShort("发送成功")
            finish()
        } else if (t.reason == "not enough coin") {
            val dialog = MyDialogFragment.getInstance("余额不足", "取消", "去充值", "")
                .setOnReportClickListener(object : MyDialogFragment.OnReportClickListener {
                    override fun onLeftClick(s: String, fragment: MyDialogFragment) {
                        super.onLeftClick(s, fragment)
                    }

                    override fun onRightClick(text: String, dialogFragment: MyDialogFragment) {
                        super.onRightClick(text, dialogFragment)
                        // A nonzero stored USER_AFTER_18 value sends the user to After18Activity;
                        // a missing key reads as 0 and opens the recharge dialog instead.
                        if (SPUtils.getInstance().getInt("USER_AFTER_18", 0) != 0){
                            baseContext?.let {
                                val intent = Intent()
                                intent.setClass(it, After18Activity::class.java)
                                startActivity(intent)
                            }
                        }else {
                            val dialog: RechargeMoneyDialogFragment?
                            dialog = RechargeMoneyDialogFragment.getInstance(mMoney)
                            dialog.setOnChangeMoneyListener(object : OnChangeMoneyListener {
                                override fun onChangeMoney(dialog: RechargeMoneyDialogFragment, money: String) {
                                    try {
                                        // Text that is not a number is caught here, and mMoney
                                        // keeps its previous value.
                                        mMoney = money.toInt()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            })
                                .setMargin(0)
                                .setShowBottom(true)
                                .show(supportFragmentManager)
                        }
                    }
                })
            // Margin 60 applies only to the balance dialog; the recharge dialog is shown with
            // margin 0 at the bottom.
            dialog.setMargin(60)
            dialog.show(supportFragmentManager)
        } else if (!t.reason.isNullOrEmpty()) {
            ToastUtils.showShort(t.reason)
        } else if (!t.error.isNullOrEmpty()) {
            ToastUtils.showShort(t.error)
        } else {
            ToastUtils.showShort("发送失败")
        }

    }
}
