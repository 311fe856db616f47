/*
 * The login screen lets the user read two agreements, accept them and go on to sign in. It builds
 * a sentence with two tappable links that open WebActivity with a title and a url. The phone-login
 * row opens SignInActivity only while the agreement button is checked. A second back press within
 * two seconds ends the process. When the screen is started with the "showLogin" extra while a user
 * token is stored, onResume logs the user out and posts a notice that the account was signed in
 * elsewhere. initData and initListener read the lateinit views, so they must run after initView.
 */
package com.torvovex.secretplanetandroid.activity

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.util.StatusBarUtil

class LoginActivity : BaseActivity() {

    /**
     * Time of the last back press that showed the exit toast; 0 means there was none, so the first
     * press always shows the toast.
     */
    private var mExitTime: Long = 0
    /**
     * The listener flips this flag and copies it onto the button, so a second tap unchecks it,
     * which a RadioButton does not do when clicked on its own.
     */
    private var mHasAgree: Boolean = false

    private lateinit var mTvAgreement: TextView
    private lateinit var mLlPhoneLogin: LinearLayout
    private lateinit var mRbAgreement: RadioButton
    override fun setLayoutId(): Int {
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null)

        return R.layout.activity_login
    }

    override fun initView() {
        mTvAgreement = findViewById(R.id.mTvAgreement)
        mLlPhoneLogin = findViewById(R.id.mLlPhoneLogin)
        mRbAgreement = findViewById(R.id.mRbAgreement)
    }

    private fun showMessage() {

        // The notice is shown as the launcher icon and app name, carries the current time in its
        // text and is removed when tapped.
        var build = Notification.Builder(applicationContext)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(ImageUtils.getBitmap(R.mipmap.ic_launcher))
            .setContentTitle(resources.getString(R.string.app_name))
            .setContentText("您的账号于${TimeUtils.getNowString()}在其它地方登录。")
            .setWhen(System.currentTimeMillis())
            .setDefaults(Notification.DEFAULT_SOUND)
            .setAutoCancel(true)
            .setChannelId("666")

        var notification = build.build()
        var notificationManager: NotificationManager
        // Id 0 is fixed, so a new logout notice replaces the old one rather than stacking.
        notificationManager  = this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        //创建通知
        notificationManager.notify(0, notification)
    }

    override fun initData() {
        var mUserSpannableString = SpannableStringBuilder("我们的")

        mUserSpannableString.append("《用户协议》")
        // "我们的" is 3 characters long, so "《用户协议》" takes indices 3 to 9, exclusive end, and only
        // that text is clickable.
        mUserSpannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // 在这里处理点击事件
                var intent = Intent(this@LoginActivity, WebActivity::class.java)
                intent.putExtra("title", "用户协议")
                intent.putExtra("url", "https://docs.example/protocol/user.html")
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Links are drawn in white without the default underline.
                ds.color = Color.parseColor("#ffffff")
                ds.isUnderlineText = false
            }
        }, 3, 9, 0)

        mUserSpannableString.append("和")

        mUserSpannableString.append("《隐私政策》")
        // After "和" at index 9, "《隐私政策》" takes indices 10 to 16.
        mUserSpannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // 在这里处理点击事件
                var intent = Intent(this@LoginActivity, WebActivity::class.java)
                intent.putExtra("title", "隐私政策")
                intent.putExtra("url", "https://docs.example/protocol/privacy.html")
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#ffffff")
                ds.isUnderlineText = false
            }
        }, 10, 16, 1)

        // Without LinkMovementMethod the TextView does not send taps to the ClickableSpans.
        mTvAgreement.movementMethod = LinkMovementMethod.getInstance();
        mTvAgreement.setText(mUserSpannableString, TextView.BufferType.SPANNABLE)
    }

    override fun onResume() {
        super.onResume()

        // Both conditions are needed: the extra must be set and a non-empty token must be stored.
        if (intent.getBooleanExtra("showLogin", false )
            && MyApplication.getUserToken().length > 0){
            MyApplication.outLogin()

            //刚注销
            showMessage()
        }
    }

    override fun initListener() {

        mRbAgreement.setOnClickListener {
            mHasAgree = !mHasAgree
            mRbAgreement.setChecked(mHasAgree)
        }

        mLlPhoneLogin.setOnClickListener {
            // This reads the button's own state, which the listener above keeps equal to
            // mHasAgree.
            if (!mRbAgreement.isChecked()){
                ToastUtils.showLong("请阅读并同意我们的用户协议与隐私政策")
                return@setOnClickListener
            }

            val intent = Intent()

            intent.setClass(this, SignInActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Checking repeatCount 0 ignores the auto-repeats sent while the key is held.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN
            && event.repeatCount == 0
        ) {
            // Example: a press at 10000 ms sets mExitTime. A press at 11500 ms is 1500 ms later,
            // within 2000, so the app exits. A press at 12500 ms would show the toast again.
            if (System.currentTimeMillis() - mExitTime <= 2000) {
                finish()
                System.exit(0)
            } else {

                Toast.makeText(applicationContext, "再按一次退出程序", Toast.LENGTH_SHORT).show()

                mExitTime = System.currentTimeMillis()
            }

            // super is not called here, so only this method decides what a back press does.
            return false
        }

        return super.onKeyDown(keyCode, event)
    }
}
