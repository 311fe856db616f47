/*
 * Shows the current user's profile and lets the user retake the question dialog. The activity
 * implements IPersonalCenterView and hands itself to PersonalCenterModel, so the getUserInfo
 * request started in initData comes back through getUserInfoSuccess. That callback fills the
 * avatar, the name and a gender icon, then adds one text tag per value to the chip group. "Try
 * again" opens AnswerQuestionDialogFragment with false, and on submit closes both the dialog and
 * the activity.
 */
package com.torvovex.secretplanetandroid.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.fragment.AnswerQuestionDialogFragment
import com.torvovex.secretplanetandroid.fragment.OnSubmitListener
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getRoundImage
import com.torvovex.secretplanetandroid.model.PersonalCenterModel
import com.torvovex.secretplanetandroid.service.IPersonalCenterView
import com.google.android.material.chip.ChipGroup

class AnswerQuestionAgainActivity : BaseActivity(), View.OnClickListener, IPersonalCenterView {

    /**
     * Built with this activity as its view, so results are delivered to the IPersonalCenterView
     * methods here.
     */
    private val viewModel: PersonalCenterModel = PersonalCenterModel(this)

    private lateinit var mIvBack: ImageView
    private lateinit var mIvImage: ImageView
    private lateinit var mIvGender: ImageView
    private lateinit var mTvName: TextView
    private lateinit var mCardGroup: ChipGroup
    private lateinit var mTvTryAgain: TextView

    /**
     * Horizontal tag padding in pixels. It is 0 until initData converts 15dp, for example 30 px at
     * density 2.
     */
    private var mPadding = 0

    override fun setLayoutId(): Int = R.layout.activity_answer_question_again

    override fun initView() {
        mIvBack = findViewById(R.id.mIvBack)
        mIvImage = findViewById(R.id.mIvImage)
        mIvGender = findViewById(R.id.mIvGender)
        mTvName = findViewById(R.id.mTvName)
        mCardGroup = findViewById(R.id.mCardGroup)
        mTvTryAgain = findViewById(R.id.mTvTryAgain)
    }

    override fun initData() {
        mPadding = SizeUtils.dp2px(15f)
        // Started after mPadding is set, because addView reads the padding when the result
        // arrives.
        viewModel.getUserInfo()
    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mTvTryAgain.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.mIvBack -> {
                    finish()
                }
                R.id.mTvTryAgain -> {
                    AnswerQuestionDialogFragment.getInstance(false)
                        .setOnSubmitListener(object : OnSubmitListener {
                            override fun onSubmit(answerQuestionDialogFragment: AnswerQuestionDialogFragment) {
                                answerQuestionDialogFragment.dismiss()
                                finish()
                            }
                        })
                        .setShowBottom(true)
                        .show(supportFragmentManager)
                }
            }
        }
    }

    override fun getUserInfoSuccess(t: UserInfoEntity) {
        getRoundImage(baseContext, getNotEmptyString(t.headimageurl), mIvImage)
        mTvName.text = getNotEmptyString(t.nickname)
        // The icon comes from the app-wide MyApplication.gender, not from the fetched entity.
        // Value 1 picks the boy icon, and any other value the girl icon.
        if (MyApplication.gender == 1) {
            mIvGender.setImageResource(R.drawable.ic_boy)
        } else {
            mIvGender.setImageResource(R.drawable.ic_girl)
        }

        // Tags are added in a fixed order: the mtbivalue tag first, then each marriage entry, then
        // each hobby entry. A null list adds nothing. Each call appends, so a second successful
        // result would add duplicate tags.
        addView(t.mtbivalue)
        for (marriage in t.marriagelist ?: ArrayList<String>()) {
            addView(marriage)
        }
        for (hobby in t.hobbylist ?: ArrayList<String>()) {
            addView(hobby)
        }
    }

    private fun addView(text: String?) {
        val textView = TextView(this)
        // Kotlin's toString on a null String? returns the text "null", so a missing value still
        // produces a tag.
        textView.text = text.toString()
        textView.setTextColor(getColor(R.color.black))
        textView.textSize = 14f
        textView.setBackgroundResource(R.drawable.shape_card_group_item)
        // Left and right padding use the dp-based mPadding. Top and bottom are a raw 3 pixels and
        // do not scale with screen density.
        textView.setPadding(mPadding, 3, mPadding, 3)
        mCardGroup.addView(textView)
    }
}
