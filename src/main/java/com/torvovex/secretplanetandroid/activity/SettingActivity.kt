/*
 * Shows a settings screen whose rows each open another screen, and whose logout button asks for
 * confirmation before ending the session. initView binds the views, and initListener makes this
 * activity the single click listener for all of them, so onClick routes every tap by view id. The
 * activity is also handed to SettingModel as its ISettingView. The logout path does not wait for
 * outLoginSuccess, whose body is empty: it calls the model, then MyApplication.outLogin, opens
 * LoginActivity and calls finishAllActivity.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.model.SettingModel
import com.torvovex.secretplanetandroid.service.ISettingView
import com.torvovex.secretplanetandroid.view.MyDialogFragment
import com.google.android.material.button.MaterialButton

class SettingActivity : BaseActivity(), View.OnClickListener, ISettingView {

    /**
     * Built during field initialisation with this activity as its ISettingView, so the model can
     * report back through methods of this class such as outLoginSuccess.
     */
    private val modelView = SettingModel(this)
    /**
     * These lateinit views are assigned only in initView; reading one before that, for example
     * from initListener, throws UninitializedPropertyAccessException.
     */
    private lateinit var mLlRoot: LinearLayout
    private lateinit var mIvBack: ImageView
    private lateinit var mLlMineDetails: LinearLayout
    private lateinit var mLlAccountMoney: LinearLayout
    private lateinit var mLlMessageNotify: LinearLayout
    private lateinit var mLlCacheManager: LinearLayout
    private lateinit var mLlAfter18: LinearLayout
    private lateinit var mLlBlackList: LinearLayout
    private lateinit var mLlAboutApp: LinearLayout
    private lateinit var mBtnOutLogin: MaterialButton
    override fun setLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initView() {
        mLlRoot = findViewById(R.id.mLlRoot)
        mIvBack = findViewById(R.id.mIvBack)
        mLlMineDetails = findViewById(R.id.mLlMineDetails)
        mLlAccountMoney = findViewById(R.id.mLlAccountMoney)
        mLlMessageNotify = findViewById(R.id.mLlMessageNotify)
        mLlCacheManager = findViewById(R.id.mLlCacheManager)
        mLlAfter18 = findViewById(R.id.mLlAfter18)
        mLlBlackList = findViewById(R.id.mLlBlackList)
        mLlAboutApp = findViewById(R.id.mLlAboutApp)
        mBtnOutLogin = findViewById(R.id.mBtnOutLogin)
    }

    override fun initData() {

    }

    /**
     * Every view gets this activity as its listener, so all taps arrive in onClick; initView must
     * already have run or the lateinit reads here fail.
     */
    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mLlMineDetails.setOnClickListener(this)
        mLlAccountMoney.setOnClickListener(this)
        mLlMessageNotify.setOnClickListener(this)
        mLlCacheManager.setOnClickListener(this)
        mLlAfter18.setOnClickListener(this)
        mLlBlackList.setOnClickListener(this)
        mLlAboutApp.setOnClickListener(this)
        mBtnOutLogin.setOnClickListener(this)
    }

    /**
     * A null view gives a null id, which matches no branch, so nothing happens. Each row branch
     * starts its screen without finishing this one, so Back returns to the settings list.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mIvBack -> {
                finish()
            }
            R.id.mLlMineDetails -> {
                val intent = Intent();
                intent.setClass(this, MineDetailsActivity::class.java)
                startActivity(intent)
            }
            R.id.mLlAccountMoney -> {
                val intent = Intent();
                intent.setClass(this, AccountMoneyActivity::class.java)
                startActivity(intent)
            }
            R.id.mLlMessageNotify -> {
                val intent = Intent();
                intent.setClass(this, MessageNotifyActivity::class.java)
                startActivity(intent)
            }
            R.id.mLlCacheManager -> {
                val intent = Intent();
                intent.setClass(this, CacheManagerActivity::class.java)
                startActivity(intent)
            }
            R.id.mLlAfter18 -> {
                val intent = Intent();
                intent.setClass(this, After18Activity::class.java)
                startActivity(intent)
            }
            R.id.mLlBlackList -> {
                val intent = Intent();
                intent.setClass(this, BlackListActivity::class.java)
                startActivity(intent)
            }
            R.id.mLlAboutApp -> {
                val intent = Intent();
                intent.setClass(this, AboutAppActivity::class.java)
                startActivity(intent)
            }
            R.id.mBtnOutLogin -> {

                // The confirmation dialog is built from a title and two button labels and shown on
                // the support fragment manager; nothing is logged out until its right button is
                // pressed.
                MyDialogFragment.getInstance(
                    "退出登录",
                    "取消",
                    "确定"
                ).setOnReportClickListener(object : MyDialogFragment.OnReportClickListener {
                    override fun onRightClick(
                        text: String,
                        dialogFragment: MyDialogFragment
                    ) {
                        // The order matters here: the model and MyApplication are told to log out
                        // first, LoginActivity is started next, and finishAllActivity runs last so
                        // the login screen is already requested when the existing screens are
                        // closed.
                        super.onRightClick(text, dialogFragment)
                        modelView.outLogin()
                        //退出登录
                        MyApplication.outLogin()
                        val intent = Intent();
                        intent.setClass(this@SettingActivity, LoginActivity::class.java)
                        startActivity(intent)
                        finishAllActivity()
                    }

                }).setOutCancel(true).setMargin(60).show(getSupportFragmentManager());
            }

        }
    }

    /**
     * Left empty: the navigation in onRightClick does not depend on this callback ever being
     * called.
     */
    override fun outLoginSuccess(t: UserInfoEntity) {

    }


}
