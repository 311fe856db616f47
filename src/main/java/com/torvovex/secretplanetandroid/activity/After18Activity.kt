/*
 * Lets the user turn on or off a mode whose state is kept as an int under "USER_AFTER_18" in
 * SPUtils preferences. initData reads that value and sets up the agreement row, the radio button
 * and the start button text to match. Tapping start is blocked until the agreement radio is
 * checked. It then opens After18PasswordDialogFragment with the current mode. The password the
 * dialog returns decides the new mode, which is saved and mirrored in the same views.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.fragment.After18PasswordDialogFragment
import com.torvovex.secretplanetandroid.fragment.OnInputOverListener

class After18Activity : BaseActivity(), View.OnClickListener {

    private lateinit var mIvBack: ImageView
    private lateinit var mLlAgreement: LinearLayout
    private lateinit var mRbAgreement: RadioButton
    private lateinit var mTvAgreement: TextView
    private lateinit var mBtnStart: Button

    /**
     * Copy of the stored "USER_AFTER_18" value. 0 means off and any other value read from
     * preferences counts as on. It is passed to the password dialog, so the dialog is built for
     * the current state.
     */
    private var mYoungMode = 0

    /**
     * Agreement flag kept alongside the radio button. The click handler flips this flag and writes
     * it back to the radio, so the radio always shows the flag's value.
     */
    private var mHasAgree = false

    override fun setLayoutId(): Int = R.layout.activity_after_18

    override fun initView() {
        mIvBack = findViewById(R.id.mIvBack)
        mLlAgreement = findViewById(R.id.mLlAgreement)
        mRbAgreement = findViewById(R.id.mRbAgreement)
        mTvAgreement = findViewById(R.id.mTvAgreement)
        mBtnStart = findViewById(R.id.mBtnStart)
    }

    override fun initData() {
        mTvAgreement.text = "《${getString(R.string._young_agreement)}》"

        // Defaults to 0 when the key was never written. When the mode is on, the agreement row is
        // hidden but the radio is pre-checked, so the start button's agreement check still passes
        // and the user can switch the mode off.
        mYoungMode = SPUtils.getInstance().getInt("USER_AFTER_18", 0)
        if (mYoungMode != 0) {
            mLlAgreement.visibility = View.GONE
            mRbAgreement.isChecked = true
            mHasAgree = true
            mBtnStart.text = getString(R.string.close_18)
        } else {
            mHasAgree = false
            mRbAgreement.isChecked = false
            mLlAgreement.visibility = View.VISIBLE
            mBtnStart.text = getString(R.string.open_18)
        }
    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mBtnStart.setOnClickListener(this)
        mTvAgreement.setOnClickListener(this)
        mRbAgreement.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.mIvBack -> {
                    finish()
                }
                R.id.mTvAgreement -> {
                    val intent = Intent(this@After18Activity, WebActivity::class.java)
                    intent.putExtra("title", getString(R.string._young_agreement))
                    intent.putExtra("url", "https://app.example/protocol/spyoungmodeprotocol.html")
                    startActivity(intent)
                }
                // Clicking a RadioButton only checks it and never unchecks it. Flipping mHasAgree
                // and assigning isChecked after the click turns a second tap into an uncheck.
                R.id.mRbAgreement -> {
                    mHasAgree = !mHasAgree
                    mRbAgreement.isChecked = mHasAgree
                }
                R.id.mBtnStart -> {
                    // The gate reads the radio's checked state rather than mHasAgree. Both paths
                    // that change the mode keep the two in step.
                    if (!mRbAgreement.isChecked) {
                        ToastUtils.showLong("${getString(R.string.please_read)}《" +
                                getString(R.string._young_agreement) + "》")
                        return
                    }
                    // The dialog's only way to report back is inputOver below. Nothing here
                    // changes until the user finishes typing.
                    After18PasswordDialogFragment.getInstance(mYoungMode)
                        .setOnInputOverListener(object : OnInputOverListener {
                            override fun inputOver(
                                dialog: After18PasswordDialogFragment,
                                password: String
                            ) {
                                super.inputOver(dialog, password)
                                // A non-empty password switches the mode on, an empty one switches it off
                                if (password.isNotEmpty()) {
                                    mYoungMode = 1
                                    // Saving before updating the views means initData restores
                                    // this same state the next time the screen opens.
                                    SPUtils.getInstance().put("USER_AFTER_18", 1)
                                    mLlAgreement.visibility = View.GONE
                                    mRbAgreement.isChecked = true
                                    mHasAgree = true
                                    mBtnStart.text = getString(R.string.close_18)
                                } else {
                                    mYoungMode = 0
                                    SPUtils.getInstance().put("USER_AFTER_18", 0)
                                    mRbAgreement.isChecked = false
                                    mHasAgree = false
                                    mLlAgreement.visibility = View.VISIBLE
                                    mBtnStart.text = getString(R.string.open_18)
                                }
                            }
                        })
                        .setMargin(0)
                        .setShowBottom(true)
                        .show(supportFragmentManager)
                }
            }
        }
    }
}
