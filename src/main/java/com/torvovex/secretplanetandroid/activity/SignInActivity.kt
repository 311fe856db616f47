/*
 * Collects a phone number as the first sign-in step and passes it to SMSVerifyActivity. initView
 * pre-fills the field from the USER_PHONE key in SPUtils and sets the Next button's starting
 * state. A TextWatcher added in initListener then updates an inline hint and the button after
 * every edit. The hint and the button are independent: the hint checks only the first two digits,
 * the button only a length of 11, and the click handler runs the full pattern in
 * isValidPhoneNumber before navigating.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Intent
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.google.android.material.button.MaterialButton
import java.util.regex.Pattern

class SignInActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mIvBack: ImageView
    private lateinit var mEtPhone: EditText
    private lateinit var mTvErrorHint: TextView
    private lateinit var mTvNext: MaterialButton
    override fun setLayoutId(): Int {
        return R.layout.activity_sign_in
    }

    override fun initView() {
        mIvBack = findViewById(R.id.mIvBack)
        mEtPhone = findViewById(R.id.mEtPhone)
        mTvErrorHint = findViewById(R.id.mTvErrorHint)
        mTvNext = findViewById(R.id.mTvNext)

        // The empty default means a first visit shows a blank field and a disabled, grey button.
        val phone: String = SPUtils.getInstance().getString("USER_PHONE", "")
        mEtPhone.setText(phone)
        mEtPhone.requestFocus()
        KeyboardUtils.showSoftInput(mEtPhone)

        mTvNext.setEnabled(false)
        // No TextWatcher is registered until initListener, so this block sets the starting enabled
        // state, drawable and tint itself, using the same length rule as afterTextChanged.
        if (phone.length == 11) {
            mTvNext.setEnabled(true)
            mTvNext.setBackgroundResource(R.drawable.shape_red_next)
            mTvNext.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary)))
        } else {
            mTvNext.setEnabled(false)
            mTvNext.setBackgroundResource(R.drawable.shape_gray_next)
            mTvNext.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.gray)))
        }
    }

    override fun initData() {

    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mTvNext.setOnClickListener(this)
        mEtPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val phone = getNotEmptyString(mEtPhone.text.toString())
                // The hint is cleared first, so it shows only while the current text breaks a
                // rule. Both checks write the same text, so a later check never hides an earlier
                // one.
                mTvErrorHint.text = ""
                if (phone.length > 0) {
                    //  是否是1开头
                    if (!phone.startsWith("1")) {
                        mTvErrorHint.text = "号码无效"
                    }
                    if (phone.length >= 2) {
                        //  是否是3到9开头
                        val tow: String = phone.substring(1, phone.length)
                        println("----------${tow}")
                        if (tow[0] !in '3'..'9') {
                            mTvErrorHint.text = "号码无效"
                        }
                    }
                }

                // Enabling depends on length alone, so an 11-character entry such as 12000000000
                // turns the button red even while the hint is shown.
                if (phone.length == 11) {
                    mTvNext.setEnabled(true)
                    mTvNext.setBackgroundResource(R.drawable.shape_red_next)
                    mTvNext.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this@SignInActivity, R.color.colorPrimary)))
                } else {
                    mTvNext.setEnabled(false)
                    mTvNext.setBackgroundResource(R.drawable.shape_gray_next)
                    mTvNext.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this@SignInActivity, R.color.gray)))
                }
            }

        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mIvBack -> {
                finish()
            }
            R.id.mTvNext -> {
                val phone = getNotEmptyString(mEtPhone.text.toString())
                // This regex, not the live hint, decides whether to continue. The hint checks only
                // the first two digits. An invalid number gives no feedback
                // on click.
                if (isValidPhoneNumber(phone)) {
                    val intent = Intent()
                    intent.setClass(this, SMSVerifyActivity::class.java)
                    intent.putExtra("phone", phone)
                    startActivity(intent)
                    // The keyboard is hidden after the next screen is started. This activity is
                    // not finished, so Back returns here.
                    KeyboardUtils.hideSoftInput(mEtPhone)

                }
            }
        }
    }

    /**
     * The pattern needs exactly 11 digits: a 1, then a digit from 3 to 9, then nine more.
     * 13812345678 passes, 12812345678 fails at the second digit, and 1381234567 fails on length.
     * Empty input returns false before any matching, and the pattern is compiled again on every
     * call.
     */
    private fun isValidPhoneNumber(phoneNumber: String): Boolean {
        val phonePattern = Pattern.compile("^1[3-9]\\d{9}$")
        return if (TextUtils.isEmpty(phoneNumber)) false else phonePattern.matcher(phoneNumber)
            .matches()
    }


}
