/*
 * Runs an SMS-code login screen. It requests a code for the phone number passed in the intent,
 * shows what the user types into one EditText across six digit boxes, and logs in once six
 * characters are present. The model is built with this activity as its callback and reports back
 * through getSMSVerifyCodeSuccess, userLoginSuccess and getUserInfoSuccess. The flow is: code
 * request, countdown, login, token storage, user info fetch, then navigation. The resend label is
 * shared by the response handler and a self-reposting runnable that counts mCodeTimer down once
 * per second.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.SMSVerifyEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.entity.UserLoginEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.model.SMSVerifyModel
import com.torvovex.secretplanetandroid.service.ISMSVerifyView

class SMSVerifyActivity : BaseActivity(), View.OnClickListener, ISMSVerifyView {

    private lateinit var mIvBack: ImageView
    private lateinit var mTvPhoneHint: TextView
    private lateinit var mEtCode: EditText

    /**
     * Seconds left before resend is allowed. mRunnable decrements it, and it is set back to 60
     * when the countdown ends or a code request fails, so the next countdown starts from 60.
     */
    private var mCodeTimer: Int = 60
    private lateinit var mTvCode1: TextView
    private lateinit var mTvCode2: TextView
    private lateinit var mTvCode3: TextView
    private lateinit var mTvCode4: TextView
    private lateinit var mTvCode5: TextView
    private lateinit var mTvCode6: TextView

    private lateinit var mTvTryAgain: TextView

    private var mPhone: String = ""
    /**
     * The activity passes itself as the ISMSVerifyView, so network results come back through the
     * override methods below.
     */
    private val viewModel = SMSVerifyModel( this )
    override fun setLayoutId(): Int {
        return R.layout.activity_sms_verify
    }

    override fun initView() {

        mIvBack = findViewById(R.id.mIvBack)
        mTvPhoneHint = findViewById(R.id.mTvPhoneHint)
        mEtCode = findViewById(R.id.mEtCode)
        mTvCode1 = findViewById(R.id.mTvCode1)
        mTvCode2 = findViewById(R.id.mTvCode2)
        mTvCode3 = findViewById(R.id.mTvCode3)
        mTvCode4 = findViewById(R.id.mTvCode4)
        mTvCode5 = findViewById(R.id.mTvCode5)
        mTvCode6 = findViewById(R.id.mTvCode6)
        mTvTryAgain = findViewById(R.id.mTvTryAgain)

        mEtCode.requestFocus()
        KeyboardUtils.showSoftInput(mEtCode)
    }

    override fun initData() {
        // The "phone" extra goes through getNotEmptyString before use. The same mPhone is reused
        // for resend, login and the saved USER_PHONE value.
        mPhone = getNotEmptyString(intent.getStringExtra("phone"))
        mTvPhoneHint.text = "短信验证码已发送至：${mPhone}"

        viewModel.getSMSVerifyCode(getNotEmptyString(mPhone))
    }

    override fun initListener() {

        mIvBack.setOnClickListener(this)
        mTvTryAgain.setOnClickListener(this)

        // Returning true consumes the touch, so touching the field only focuses it and shows the
        // keyboard; the EditText never handles the touch itself.
        mEtCode.setOnTouchListener { v, event ->
            //开始输入
            mEtCode.requestFocus()
            KeyboardUtils.showSoftInput(mEtCode)
            true
        }

        //输入文字时
        mEtCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // The boxes only display the code; the EditText text is its single source. Each branch
            // clears all highlights, highlights the box for the next digit, writes the newest
            // character into its box and empties the boxes after it. For "123", box 3 shows "3",
            // box 4 is highlighted and boxes 4 to 6 are cleared; deleting back to "12" rewrites
            // box 2 and clears box 3. Lengths above 6 fall into the empty else branch.
            override fun afterTextChanged(p0: Editable?) {
                val code = getNotEmptyString(mEtCode.text.toString())
                when (code.length) {
                    0 -> {
                        changeShowCode()
                        mTvCode1.setBackgroundResource(R.drawable.shape_gray_code_select)
                        mTvCode1.text = ""
                    }
                    1 -> {
                        changeShowCode()
                        mTvCode2.setBackgroundResource(R.drawable.shape_gray_code_select)
                        mTvCode1.text = code

                        mTvCode2.text = ""
                        mTvCode3.text = ""
                        mTvCode4.text = ""
                        mTvCode5.text = ""
                        mTvCode6.text = ""
                    }
                    2 -> {
                        changeShowCode()
                        mTvCode3.setBackgroundResource(R.drawable.shape_gray_code_select)
                        mTvCode2.text = code.substring(1, 2)

                        mTvCode3.text = ""
                        mTvCode4.text = ""
                        mTvCode5.text = ""
                        mTvCode6.text = ""
                    }
                    3 -> {
                        changeShowCode()
                        mTvCode4.setBackgroundResource(R.drawable.shape_gray_code_select)
                        mTvCode3.text = code.substring(2, 3)

                        mTvCode4.text = ""
                        mTvCode5.text = ""
                        mTvCode6.text = ""

                    }
                    4 -> {
                        changeShowCode()
                        mTvCode5.setBackgroundResource(R.drawable.shape_gray_code_select)
                        mTvCode4.text = code.substring(3, 4)

                        mTvCode5.text = ""
                        mTvCode6.text = ""

                    }
                    5 -> {
                        changeShowCode()
                        mTvCode6.setBackgroundResource(R.drawable.shape_gray_code_select)
                        mTvCode5.text = code.substring(4, 5)

                        mTvCode6.text = ""

                    }
                    6 -> {
                        changeShowCode()
                        // At six characters, box 6 stays highlighted because there is no next box,
                        // and login is sent with the full text.
                        mTvCode6.setBackgroundResource(R.drawable.shape_gray_code_select)
                        mTvCode6.text = code.substring(5, 6)

                        // 输入完成后
                        viewModel.userLogin(mPhone, mEtCode.text.toString())
                    }
                    else -> {

                    }
                }
            }
        })

    }

    override fun userLoginSuccess(t: UserLoginEntity) {

        // Only a ret of "ok" counts as success. The phone is saved and the token is set on
        // MyApplication before getUserInfo is requested.
        if (getNotEmptyString(t.ret) == "ok") {
            SPUtils.getInstance().put("USER_PHONE", mPhone)
            MyApplication.userToken = getNotEmptyString(t.usertoken)


            viewModel.getUserInfo()

        } else {
            showToast(getNotEmptyString(t.error))
        }
    }

    override fun getUserInfoSuccess(t: UserInfoEntity) {
        val intent = Intent()

        // 去设置昵称界面
        if (t.gender != 1 && t.gender != 2) {
            // A gender other than 1 or 2 routes to SetNameActivity without copying headUrl or
            // gender into MyApplication.
            intent.setClass(this, SetNameActivity::class.java)
        } else {
            MyApplication.headUrl = t.headimageurl
            MyApplication.gender = t.gender
            // 去主界面
            intent.setClass(this@SMSVerifyActivity, MainActivity::class.java)
        }
        startActivity(intent)

        KeyboardUtils.hideSoftInput(mEtCode)
        finishAllActivity()
    }

    /**
     * Resets all six boxes to the unselected background, so each branch of afterTextChanged only
     * has to set one highlighted box.
     */
    private fun changeShowCode() {
        mTvCode1.setBackgroundResource(R.drawable.shape_gray_code_unselect)
        mTvCode2.setBackgroundResource(R.drawable.shape_gray_code_unselect)
        mTvCode3.setBackgroundResource(R.drawable.shape_gray_code_unselect)
        mTvCode4.setBackgroundResource(R.drawable.shape_gray_code_unselect)
        mTvCode5.setBackgroundResource(R.drawable.shape_gray_code_unselect)
        mTvCode6.setBackgroundResource(R.drawable.shape_gray_code_unselect)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.mIvBack -> {
                finish()
            }
            // A resend goes through the same getSMSVerifyCodeSuccess path, so the countdown starts
            // when the response arrives, not on the tap.
            R.id.mTvTryAgain -> {
                // 重新获取验证码
                viewModel.getSMSVerifyCode(mPhone)
            }
        }
    }

    /**
     * Ticks once a second while the countdown runs. Each run decrements first, so starting from 60
     * the label reads 59 after the first tick, and the button is enabled again on the 60th run.
     */
    private val mRunnable = object : Runnable {
        override fun run() {
            mCodeTimer--
            if (mCodeTimer <= 0) {
                mTvTryAgain.text = "重新发送"
                mTvTryAgain.isEnabled = true
                mTvTryAgain.setTextColor(Color.parseColor("#7ab7fa"))
                mCodeTimer = 60
            } else {
                mTvTryAgain.text = "${mCodeTimer}秒后重发"
                mTvTryAgain.isEnabled = false
                mTvTryAgain.setTextColor(Color.parseColor("#797979"))
                mTvTryAgain.postDelayed(this, 1000)
            }
        }
    }

    override fun getSMSVerifyCodeSuccess(t: SMSVerifyEntity) {
        // A "fail" result re-enables resend at once and posts no countdown. Any other ret starts
        // the countdown from the current mCodeTimer.
        if (t.ret == "fail") {
            ToastUtils.showShort("${t.error}")
            mTvTryAgain.text = "重新发送"
            mTvTryAgain.isEnabled = true
            mTvTryAgain.setTextColor(Color.parseColor("#7ab7fa"))
            mCodeTimer = 60
        } else {
            mTvTryAgain.text = "${mCodeTimer}秒后重发"
            mTvTryAgain.isEnabled = false
            mTvTryAgain.setTextColor(Color.parseColor("#797979"))
            // Posting through mTvTryAgain ties the runnable to that view, which lets onDestroy
            // cancel it with removeCallbacks.
            mTvTryAgain.postDelayed(mRunnable, 1000)
        }
    }

    override fun onDestroy() {
        // Cancels a pending tick so the runnable does not update the views after the screen is
        // destroyed.
        mTvTryAgain.removeCallbacks(mRunnable)
        super.onDestroy()
    }
}
