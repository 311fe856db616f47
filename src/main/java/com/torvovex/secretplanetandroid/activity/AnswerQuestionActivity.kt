/*
 * Shows a start screen for answering questions, using profile values handed over in intent extras.
 * Tapping start opens AnswerQuestionDialogFragment with those values and true as its first
 * argument. On submit, the dialog and this activity both close. When the caller was
 * SelectHeaderActivity, the flow goes on to MainActivity and every other activity is finished.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.fragment.AnswerQuestionDialogFragment
import com.torvovex.secretplanetandroid.fragment.OnSubmitListener
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.google.android.material.button.MaterialButton

class AnswerQuestionActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mLlRoot: LinearLayout
    private lateinit var mIvBack: ImageView
    private lateinit var mToolbar: Toolbar
    private lateinit var mTvStart: MaterialButton

    /**
     * Class name of the calling activity, taken from the "from" extra. It is compared against
     * SelectHeaderActivity's name after submit.
     */
    private var mFrom = ""
    private var mName = ""
    private var mGender = 1
    private var mBirthday = 0L

    private var mHeadUrl = ""
    private var mHeadType = 0

    override fun setLayoutId(): Int = R.layout.activity_answer_question

    override fun initView() {
        mLlRoot = findViewById(R.id.mLlRoot)
        mIvBack = findViewById(R.id.mIvBack)
        mToolbar = findViewById(R.id.mToolbar)
        mTvStart = findViewById(R.id.mTvStart)
    }

    override fun initData() {
        mFrom = getNotEmptyString(intent.getStringExtra("from"))
        mName = getNotEmptyString(intent.getStringExtra("name"))
        mGender = intent.getIntExtra("gender", 1)
        mBirthday = intent.getLongExtra("birthday", 0)
        mHeadUrl = getNotEmptyString(intent.getStringExtra("headUrl"))
        // Missing extras fall back to gender 1, birthday 0 and headType 1. The field initializers
        // only matter before initData runs.
        mHeadType = intent.getIntExtra("headType", 1)
    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mTvStart.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.mIvBack -> {
                    finish()
                }
                R.id.mTvStart -> {
                    // The values passed here are the ones read in initData, so this click must
                    // come after initData has run.
                    AnswerQuestionDialogFragment.getInstance(true,
                        mName, mGender, mBirthday, mHeadUrl, mHeadType)
                        .setOnSubmitListener(object : OnSubmitListener {
                            override fun onSubmit(answerQuestionDialogFragment: AnswerQuestionDialogFragment) {
                                answerQuestionDialogFragment.dismiss()
                                finish()
                                // Other callers just drop back to the previous screen through the
                                // finish() above. Only the SelectHeaderActivity flow opens
                                // MainActivity, which is started before finishAllActivity() is
                                // called.
                                if (mFrom == SelectHeaderActivity::class.java.name) {
                                    val intent = Intent()
                                    intent.setClass(this@AnswerQuestionActivity, MainActivity::class.java)
                                    startActivity(intent)
                                    finishAllActivity()
                                }
                            }
                        })
                        .setShowBottom(true)
                        .show(supportFragmentManager)
                }
            }
        }
    }
}
