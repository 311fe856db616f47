/*
 * Shows the signed-in user's profile summary and lets them cancel their account after ticking an
 * agreement button and confirming in a dialog. `initData` asks `MineDetailsModel` for the user
 * info, and the result comes back through `getUserInfoSuccess`. The dialog's right-hand button
 * calls `cancelAccount`, and that result arrives in `cancelAccountSuccess`. On success the session
 * is cleared, the login screen is opened and every activity is finished; on failure a toast shows
 * the server's message.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.MineDetailsEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getRoundImage
import com.torvovex.secretplanetandroid.model.MineDetailsModel
import com.torvovex.secretplanetandroid.view.IMineDetailsView
import com.torvovex.secretplanetandroid.view.MyDialogFragment

class CancelAccountActivity : BaseActivity(), View.OnClickListener, IMineDetailsView {

    private lateinit var mTvCancelAccount: TextView
    private lateinit var mRbAgreement: RadioButton
    private lateinit var mTvCount: TextView
    private lateinit var mTvMoney: TextView
    private lateinit var mTvIDNo: TextView
    private lateinit var mTvName: TextView
    private lateinit var mIvBack: ImageView
    private lateinit var mIvImage: ImageView
    /**
     * Holds the agreement button's checked state, which the click listener in `initListener` flips
     * and writes back.
     */
    private var mHasAgree = false
    /**
     * The model is built with this activity as its view, so results from both `getUserInfo` and
     * `cancelAccount` come back through the `IMineDetailsView` callbacks below.
     */
    private val viewModel = MineDetailsModel(this)

    override fun setLayoutId() = R.layout.activity_cancel_account

    override fun initView() {
        mIvImage = findViewById(R.id.mIvImage)
        mIvBack = findViewById(R.id.mIvBack)
        mTvName = findViewById(R.id.mTvName)
        mTvIDNo = findViewById(R.id.mTvIDNo)
        mTvMoney = findViewById(R.id.mTvMoney)
        mTvCount = findViewById(R.id.mTvCount)
        mRbAgreement = findViewById(R.id.mRbAgreement)
        mTvCancelAccount = findViewById(R.id.mTvCancelAccount)
    }

    override fun initData() {
        viewModel.getUserInfo()
    }

    override fun getUserInfoSuccess(t: UserInfoEntity) {
        val headImage = t.headimageurl.getNotEmptyString()
        baseContext.getRoundImage(headImage, mIvImage)
        mTvName.text = t.nickname.getNotEmptyString()
        // For example, a userid of "123" is displayed as "ID:123".
        mTvIDNo.text = "ID:" + t.userid.getNotEmptyString()
        mTvMoney.text = t.coincount.toString()
        mTvCount.text = t.publishcount.toString()
    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mTvCancelAccount.setOnClickListener(this)
        // A lone `RadioButton` only checks itself on a tap, so toggling the flag here and writing
        // it back lets a second tap uncheck it.
        mRbAgreement.setOnClickListener {
            mHasAgree = !mHasAgree
            mRbAgreement.isChecked = mHasAgree
        }
    }

    override fun onClick(v: View?) {
        v?.apply {
            when (v.id) {
                R.id.mIvBack -> {
                    finish()
                }
                R.id.mTvCancelAccount -> {
                    // Cancellation is blocked until the agreement button is checked; the listener
                    // in `initListener` keeps `isChecked` equal to `mHasAgree`.
                    if (mRbAgreement.isChecked.not()) {
                        ToastUtils.showLong("请阅读并确认以上信息")
                        return
                    }
                    // Only the right-hand button's callback is overridden, and that is the one
                    // place `cancelAccount` is requested.
                    MyDialogFragment.getInstance("注销账号", "取消", "确定")
                        .setOnReportClickListener(object : MyDialogFragment.OnReportClickListener {
                            override fun onRightClick(text: String, dialogFragment: MyDialogFragment) {
                                super.onRightClick(text, dialogFragment)
                                viewModel.cancelAccount()
                            }
                        })
                        .setOutCancel(true)
                        .setMargin(60)
                        .show(supportFragmentManager)

                }
            }
        }
    }

    override fun cancelAccountSuccess(t: MineDetailsEntity) {
        // `outLogin` runs before the login screen starts, and `finishAllActivity` then closes the
        // existing activities.
        if (t.ret == "ok") {
            MyApplication.outLogin()
            val intent = Intent()
            intent.setClass(this@CancelAccountActivity, LoginActivity::class.java)
            startActivity(intent)
            finishAllActivity()
        } else {
            // The error text is shown when `getNotEmptyString` returns non-empty text for it;
            // otherwise the reason is shown.
            if (t.error.getNotEmptyString().isEmpty()) {
                ToastUtils.showShort(t.reason.toString())
            } else {
                ToastUtils.showShort(t.error.toString())
            }
        }
    }
}
