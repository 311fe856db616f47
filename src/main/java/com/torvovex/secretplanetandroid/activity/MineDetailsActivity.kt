/*
 * Shows the signed-in user's profile and lets them edit it. Avatar, nickname, gender and signature
 * are read from MyApplication into the views, and the birthday is read each time the screen
 * resumes. A click on a row either opens a bottom-sheet dialog or starts another activity. Each
 * dialog reports its result through a listener that updates only this screen's views, or
 * mHeaderUrl for the avatar. initView must have run before initData or initListener, because both
 * use the lateinit views it binds.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.TimeUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.fragment.OnChangeHeaderListener
import com.torvovex.secretplanetandroid.fragment.OnChangeNameListener
import com.torvovex.secretplanetandroid.fragment.OnChangeSignListener
import com.torvovex.secretplanetandroid.fragment.SelectHeaderDialogFragment
import com.torvovex.secretplanetandroid.fragment.SetNickNameDialogFragment
import com.torvovex.secretplanetandroid.fragment.SetSignDialogFragment
import com.torvovex.secretplanetandroid.getRoundImage

/**
 * @Title: MineDetailsActivity
 * @Package com.torvovex.secretplanetandroid.activity
 * @Description: 个人资料页面
 */
class MineDetailsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Current avatar URL, seeded from MyApplication.headUrl in initData and replaced when the
     * avatar dialog reports a choice; it is passed back into that dialog each time it opens.
     */
    private var mHeaderUrl: String = ""

    private lateinit var mLlRoot: LinearLayout
    private lateinit var mIvBack: ImageView
    private lateinit var mLlHeader: LinearLayout
    private lateinit var mIvHeader: ImageView
    private lateinit var mLlNickName: LinearLayout
    private lateinit var mTvNickName: TextView
    private lateinit var mTvGender: TextView
    private lateinit var mTvBirthday: TextView
    private lateinit var mLlBirthday: LinearLayout
    private lateinit var mLlSign: LinearLayout
    private lateinit var mTvSign: TextView
    private lateinit var mLlAnswerQuestion: LinearLayout
    private lateinit var mLlCancelAccount: LinearLayout

    override fun initView() {
        mLlRoot = findViewById(R.id.mLlRoot)
        mIvBack = findViewById(R.id.mIvBack)
        mLlHeader = findViewById(R.id.mLlHeader)
        mIvHeader = findViewById(R.id.mIvHeader)
        mLlNickName = findViewById(R.id.mLlNickName)
        mTvNickName = findViewById(R.id.mTvNickName)
        mTvGender = findViewById(R.id.mTvGender)
        mTvBirthday = findViewById(R.id.mTvBirthday)
        mLlBirthday = findViewById(R.id.mLlBirthday)
        mLlSign = findViewById(R.id.mLlSign)
        mTvSign = findViewById(R.id.mTvSign)
        mLlAnswerQuestion = findViewById(R.id.mLlAnswerQuestion)
        mLlCancelAccount = findViewById(R.id.mLlCancelAccount)
        // The answer-question row is hidden, so its click branch below can't be reached from the
        // screen while the row stays GONE.
        mLlAnswerQuestion.visibility = View.GONE
    }

    override fun initData() {
        mHeaderUrl = MyApplication.headUrl
        getRoundImage(this, mHeaderUrl, mIvHeader)
        mTvNickName.text = MyApplication.nickName
        // Only a gender value of exactly 1 shows 男; 0, 2 or any other value shows 女.
        mTvGender.text = if (MyApplication.gender == 1) "男" else "女"
        mTvSign.text = MyApplication.sign
    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mLlHeader.setOnClickListener(this)
        mLlNickName.setOnClickListener(this)
        mLlSign.setOnClickListener(this)
        mLlAnswerQuestion.setOnClickListener(this)
        mLlCancelAccount.setOnClickListener(this)
        mLlBirthday.setOnClickListener(this)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_mine_details
    }

    /**
     * The birthday is set here rather than in initData, so it is re-read from
     * MyApplication.birthday whenever this screen returns to the front, for example after
     * SelectBirthdayActivity closes.
     */
    override fun onResume() {
        super.onResume()
        mTvBirthday.text = MyApplication.birthday
    }

    override fun onClick(v: View?) {
        // A null view is ignored, and ids not listed fall through to the empty else branch.
        v?.let {
            when (it.id) {
                R.id.mIvBack -> finish()
                R.id.mLlHeader -> {
                    //修改头像
                    SelectHeaderDialogFragment.getInstance(mHeaderUrl)
                        .setOnChangeListener(object : OnChangeHeaderListener {
                            override fun onChange(
                                selectHeaderDialogFragment: SelectHeaderDialogFragment,
                                url: String
                            ) {
                                // The dialog is closed first; then the new URL is stored, so
                                // reopening the dialog passes it back as the current choice, and
                                // the avatar image is reloaded.
                                selectHeaderDialogFragment.dismiss()
                                mHeaderUrl = url
                                getRoundImage(this@MineDetailsActivity, url, mIvHeader)
                            }
                        })
                        .setShowBottom(true).show(supportFragmentManager)
                }
                R.id.mLlNickName -> {
                    //修改昵称
                    SetNickNameDialogFragment.getInstance(mTvNickName.text.toString())
                        .setOnChangeListener(object : OnChangeNameListener {
                            override fun onChange(
                                setNickNameDialogFragment: SetNickNameDialogFragment,
                                name: String
                            ) {
                                setNickNameDialogFragment.dismiss()
                                mTvNickName.text = name
                            }

                            override fun onDismiss() {
                                // The keyboard is hidden 500 ms after the dialog closes, posted
                                // through the row view so it runs on the main thread once the
                                // dismissal has settled.
                                mLlNickName.postDelayed({
                                    KeyboardUtils.hideSoftInput(this@MineDetailsActivity)
                                }, 500)
                            }
                        })
                        .setShowBottom(true).show(supportFragmentManager)
                }
                R.id.mLlBirthday -> {
                    val intent = Intent()
                    intent.setClass(this, SelectBirthdayActivity::class.java)
                    intent.putExtra("from", MineDetailsActivity::class.java.name)
                    // The birthday string is parsed with the pattern yyyy-MM-dd into epoch
                    // milliseconds; a stored value in another format will not parse to the
                    // intended time.
                    intent.putExtra("time", TimeUtils.string2Millis(MyApplication.birthday,"yyyy-MM-dd"))
                    intent.putExtra("name", MyApplication.nickName)
                    intent.putExtra("gender", MyApplication.gender)
                    startActivity(intent)
                }
                R.id.mLlSign -> {
                    //修改个性签名
                    SetSignDialogFragment.getInstance(MyApplication.sign)
                        .setOnChangeListener(object : OnChangeSignListener {
                            override fun onChange(
                                setSignDialogFragment: SetSignDialogFragment,
                                sign: String
                            ) {
                                setSignDialogFragment.dismiss()
                                mTvSign.text = sign
                            }

                            override fun onDismiss() {
                                mLlSign.postDelayed({
                                    KeyboardUtils.hideSoftInput(this@MineDetailsActivity)
                                }, 500)
                            }
                        })
                        .setShowBottom(true).show(supportFragmentManager)
                }
                R.id.mLlAnswerQuestion -> {
                    val intent = Intent()
                    intent.setClass(this, AnswerQuestionAgainActivity::class.java)
                    startActivity(intent)
                }
                R.id.mLlCancelAccount -> {
                    val intent = Intent()
                    intent.setClass(this, CancelAccountActivity::class.java)
                    startActivity(intent)
                }
                else -> {}
            }
        }
    }
}
