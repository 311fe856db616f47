/*
 * Shows the user's coin balance and links to the bill list, a notice page and recharge. initData
 * asks viewModel for user info, and getUserInfoSuccess stores the coin count in mCoinCount and
 * shows it. The recharge dialog starts from that count and writes any new amount back to both
 * mCoinCount and the label. Recharge goes to After18Activity instead whenever the USER_AFTER_18
 * preference is non-zero.
 */
package com.torvovex.secretplanetandroid.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.fragment.OnChangeMoneyListener
import com.torvovex.secretplanetandroid.fragment.RechargeMoneyDialogFragment
import com.torvovex.secretplanetandroid.model.AccountMoneyModel
import com.torvovex.secretplanetandroid.service.IAccountMoneyView

class AccountMoneyActivity : BaseActivity(), View.OnClickListener, IAccountMoneyView {

    /**
     * Built with this activity as its view; the user info result is handled by getUserInfoSuccess.
     */
    private var viewModel = AccountMoneyModel(this)

    private lateinit var mIvBack: ImageView
    private lateinit var mTvMyBill: TextView
    private lateinit var mTvFeedBack: TextView
    private lateinit var mTvCount: TextView
    private lateinit var mTvRecharge: TextView
    /**
     * Last known balance, 0 until getUserInfoSuccess or the recharge dialog sets it; it seeds the
     * recharge dialog.
     */
    private var mCoinCount: Int = 0

    override fun setLayoutId(): Int {
        return R.layout.activity_account_money
    }

    override fun initView() {
        mIvBack = findViewById(R.id.mIvBack)
        mTvMyBill = findViewById(R.id.mTvMyBill)
        mTvFeedBack = findViewById(R.id.mTvFeedBack)
        mTvCount = findViewById(R.id.mTvCount)
        mTvRecharge = findViewById(R.id.mTvRecharge)
        // The label joins two strings with an ampersand, and onClick reuses the same text as the
        // web page title.
        mTvFeedBack.text = "${getString(R.string.notice)}&${getString(R.string._feedback)}"
    }

    override fun initData() {
        viewModel.getUserInfo()
    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mTvMyBill.setOnClickListener(this)
        mTvRecharge.setOnClickListener(this)
        mTvFeedBack.setOnClickListener(this)
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.mIvBack -> {
                finish()
            }
            R.id.mTvFeedBack -> {
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra("title", "${getString(R.string.notice)}&${getString(R.string._feedback)}")
                intent.putExtra("url", "https://app.example/secretplanetprotocol/spstarcoinknown.html")
                startActivity(intent)
            }
            R.id.mTvMyBill -> {
                val intent = Intent()
                intent.setClass(this, MyBillActivity::class.java)
                startActivity(intent)
            }
            R.id.mTvRecharge -> {
                // A missing preference reads as 0 and opens the recharge dialog; any other stored
                // value sends the user to After18Activity.
                if (SPUtils.getInstance().getInt("USER_AFTER_18", 0) != 0) {
                    val intent = Intent()
                    intent.setClass(this, After18Activity::class.java)
                    startActivity(intent)
                } else {
                    RechargeMoneyDialogFragment.getInstance(mCoinCount)
                        .setOnChangeMoneyListener(object : OnChangeMoneyListener {
                            override fun onChangeMoney(dialog: RechargeMoneyDialogFragment, money: String) {
                                // A non-numeric amount stores 0 in mCoinCount while the label
                                // still shows the raw text, e.g. "1,200" is displayed but the next
                                // dialog starts from 0.
                                mCoinCount = try {
                                    money.toInt()
                                } catch (_: Exception) {
                                    0
                                }
                                mTvCount.text = money
                            }
                        }).setMargin(0)
                        .setShowBottom(true).show(supportFragmentManager)
                }
            }
        }
    }

    override fun getUserInfoSuccess(t: UserInfoEntity) {
        mCoinCount = t.coincount
        mTvCount.text = t.coincount.toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only logs the request code after the base handling; no result is processed here.
        println("-----------------WXPayEntryActivity onActivityResult $requestCode")
    }
}
