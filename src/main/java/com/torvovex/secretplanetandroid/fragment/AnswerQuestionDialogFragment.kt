/*
 * A dialog that steps the user through a list of quiz questions, one at a time, then submits the
 * chosen answers. convertView binds the views, reads the arguments set by getInstance and asks the
 * view model for the questions; getPSYProgramSuccess stores them and notifyQuestion draws the
 * question at the 1-based mPosition. Type 1 questions show as a list where one tap picks an answer
 * and moves on; other types show toggle cards whose count must stay between minselect and
 * maxselect. Every choice is kept in the hasSelect flags of the entries in mQuestionList, and
 * moving past the last question makes submitAnswer build a SubmitAnswerEntity and send it, first
 * updating the profile when hasUpdate was set.
 */
package com.torvovex.secretplanetandroid.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.AnswerQuestionRecyclerAdapter
import com.torvovex.secretplanetandroid.entity.AnswerQuestionEntity
import com.torvovex.secretplanetandroid.entity.SubmitAnswerEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.model.AnswerQuestionModel
import com.torvovex.secretplanetandroid.service.IAnswerQuestionView
import com.torvovex.secretplanetandroid.util.FileUtils
import com.torvovex.secretplanetandroid.view.BaseDialog
import com.torvovex.secretplanetandroid.view.ViewHolder
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.ChipGroup

class AnswerQuestionDialogFragment : BaseDialog(), IAnswerQuestionView, View.OnClickListener {

    companion object {
        /**
         * Each call returns a new dialog, and convertView reads the arguments set by that call.
         */
        fun getInstance(
            hasUpdate: Boolean = false,
            name: String = "",
            gender: Int = 0,
            birthday: Long = 0L,
            headUrl: String = "",
            headType: Int = 0
        ): AnswerQuestionDialogFragment {
            // When hasUpdate is false, convertView ignores the other five values.
            val args = Bundle()
            args.putBoolean("hasUpdate", hasUpdate)
            args.putString("name", name)
            args.putInt("gender", gender)
            args.putLong("birthday", birthday)
            args.putString("headUrl", headUrl)
            args.putInt("headType", headType)

            val dialog = AnswerQuestionDialogFragment()
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * The view model is given this fragment as its IAnswerQuestionView, and its results come back
     * through the overridden getPSYProgramSuccess, updateUserInfoSuccess and submitAnswerSuccess
     * methods.
     */
    private val viewModel = AnswerQuestionModel(this)

    private lateinit var mTvTitle: TextView//标题

    private lateinit var mIvLeft: ImageView//上一题
    private lateinit var mIvRight: ImageView//下一题

    private lateinit var mTvQuestionTitle: TextView//题目
    private lateinit var mTvQuestionSubTitle: TextView//题目提示

    private lateinit var mllRecyclerView: LinearLayout
    private lateinit var mRecyclerView: RecyclerView//答案
    private lateinit var mAdapter: AnswerQuestionRecyclerAdapter//适配器

    private lateinit var mLlCardGroup: LinearLayout//多选题
    private lateinit var mCardGroup: ChipGroup//多选题（加卡片）

    private lateinit var mTvNext: MaterialButton

    //题目的数据对象
    private var mEntity: SubmitAnswerEntity? = null

    //当前的位置 和 适配的答案的位置
    private var mPosition = 1
    /**
     * mPosition is the question on screen and mAnswerPosition the furthest question reached, so
     * mPosition never exceeds mAnswerPosition; e.g. after answering three questions and going back
     * twice, they are 2 and 4, and the right arrow shows.
     */
    private var mAnswerPosition = 1

    /**
     * Number of selected cards on the current multi-select question; notifyQuestion rebuilds it
     * through addView, and card clicks raise or lower it.
     */
    private var mHasSelectCard = 0

    //题目和答案
    private val mQuestionList = ArrayList<AnswerQuestionEntity>()
    /**
     * mQuestionList holds every question and its selections until submission, while mDataList is
     * only the adapter's list, refilled with the current question's answers.
     */
    private val mDataList = ArrayList<AnswerQuestionEntity>()

    /**
     * These profile values are used only when submitAnswer calls updateUserInfo.
     */
    private var mHasUpdate = false

    private var mName = ""
    private var mGender = 0
    private var mBirthday: Long = 0
    private var mHeadUrl = ""
    private var mHeadType = 0

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_fragment_answer_question
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        if (holder != null) {
            mTvTitle = holder.getView(R.id.mTvTitle)

            mIvLeft = holder.getView(R.id.mIvLeft)
            mIvRight = holder.getView(R.id.mIvRight)

            mTvQuestionTitle = holder.getView(R.id.mTvQuestionTitle)
            mTvQuestionSubTitle = holder.getView(R.id.mTvQuestionSubTitle)

            mllRecyclerView = holder.getView(R.id.mllRecyclerView)
            mRecyclerView = holder.getView(R.id.mRecyclerView)

            mLlCardGroup = holder.getView(R.id.mLlCardGroup)
            mCardGroup = holder.getView(R.id.mCardGroup)

            mTvNext = holder.getView(R.id.mTvNext)
        }
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter is built over mDataList, so notifyQuestion refreshes the list by refilling
        // mDataList and calling notifyDataSetChanged.
        mAdapter = AnswerQuestionRecyclerAdapter(mDataList)
        mRecyclerView.adapter = mAdapter

        if (arguments != null) {
            mHasUpdate = arguments!!.getBoolean("hasUpdate", false)
            // The profile fields are read only when hasUpdate is true and otherwise keep their
            // defaults.
            if (mHasUpdate) {
                mName = getNotEmptyString(arguments!!.getString("name"))
                mGender = arguments!!.getInt("gender")
                mBirthday = arguments!!.getLong("birthday")
                mHeadUrl = getNotEmptyString(arguments!!.getString("headUrl"))
                mHeadType = arguments!!.getInt("headType")
            }
        }

        // Nothing is shown until getPSYProgramSuccess delivers the questions.
        viewModel.getPSYProgram()

        initListener()
    }

    private fun initListener() {
        mIvLeft.setOnClickListener(this)
        mIvRight.setOnClickListener(this)
        mTvNext.setOnClickListener(this)

        mAdapter.setOnItemClickListener { adapter, view, position ->
            //当前位置是否被选中，如果选中return
            if (mDataList[position].hasSelect) {
                // Tapping the answer that is already chosen does nothing, so it does not move to
                // the next question.
                return@setOnItemClickListener
            }
            //之前是否有被选中的，如果有取消它
            for (i in 0 until mDataList.size) {
                if (mDataList[i].hasSelect) {
                    mDataList[i].hasSelect = false
                    // The loop stops at the first selected entry, since a single-choice question
                    // holds at most one.
                    break
                }
            }
            //选中一个答案
            mDataList[position].hasSelect = true
            // The entries in mDataList are the ones taken from this answerlist, so writing them
            // back keeps the new selection for revisiting and for submitAnswer.
            mQuestionList[mPosition - 1].answerlist?.clear()
            mQuestionList[mPosition - 1].answerlist?.addAll(mDataList)
            //跳转到下一问
            if (mPosition == mAnswerPosition) {
                mAnswerPosition++
            }
            mPosition++
            notifyQuestion()
        }
    }

    override fun getPSYProgramSuccess(entity: AnswerQuestionEntity) {
        // A response without questionlist is ignored; otherwise the quiz restarts at question 1.
        if (entity.questionlist != null) {
            mPosition = 1
            mAnswerPosition = 1
            mQuestionList.clear()
            mQuestionList.addAll(entity.questionlist!!)
            notifyQuestion()
        }
    }

    private fun notifyQuestion() {
        // Moving past the end clamps both positions to the last question and submits instead of
        // drawing; e.g. with 10 questions, position 11 becomes 10. With an empty list both become
        // 0 and an empty set of answers is submitted.
        if (mPosition > mQuestionList.size) {
            mPosition = mQuestionList.size
            mAnswerPosition = mQuestionList.size
            submitAnswer()
            return
        }
        println("-----------$mPosition  $mAnswerPosition")
        //座上标题
        mTvTitle.text = "吸引力自测 $mPosition/${mQuestionList.size}"

        //右上按钮设置等等
        mTvNext.visibility = View.INVISIBLE
        // The Next button is shown only by the multi-select branch below; the right arrow appears
        // only when going forward over questions already reached.
        mTvNext.isEnabled = false
        if (mPosition < mAnswerPosition) {
            mIvRight.visibility = View.VISIBLE
            mIvRight.isEnabled = true
        } else {
            mIvRight.visibility = View.INVISIBLE
            mIvRight.isEnabled = false
        }

        //显示问题
        mTvQuestionTitle.text = "${mPosition}.${mQuestionList[mPosition - 1].questioncontent}"

        // Only type 1 uses the list; any other type value is drawn as cards.
        if (mQuestionList[mPosition - 1].type == 1) {//1为单选答案显示为列表
            mTvQuestionSubTitle.visibility = View.INVISIBLE
            mllRecyclerView.visibility = View.VISIBLE
            mLlCardGroup.visibility = View.GONE

            val answerlist = mQuestionList[mPosition - 1].answerlist
            if (answerlist != null) {
                mDataList.clear()
                mDataList.addAll(answerlist)
                mAdapter.notifyDataSetChanged()
            }
        } else {//其余为多选答案显示为卡片
            mllRecyclerView.visibility = View.GONE
            mLlCardGroup.visibility = View.VISIBLE
            mTvQuestionSubTitle.visibility = View.VISIBLE
            mTvQuestionSubTitle.text = mQuestionList[mPosition-1].questiontip

            val answerlist = mQuestionList[mPosition - 1].answerlist
            if (answerlist != null) {
                // The count restarts at zero and addView adds one for each answer already
                // selected, so a revisited question shows its real count.
                mHasSelectCard = 0
                mCardGroup.removeAllViews()
                for (i in 0 until answerlist.size) {
                    addView(answerlist[i])
                }

                // For example, with minselect 2 and two cards already chosen, both Next and the
                // right arrow are enabled.
                if (mHasSelectCard >= mQuestionList[mPosition - 1].minselect) {
                    mTvNext.visibility = View.VISIBLE
                    mTvNext.isEnabled = true
                    mIvRight.visibility = View.VISIBLE
                    mIvRight.isEnabled = true
                } else {
                    mTvNext.visibility = View.INVISIBLE
                    mTvNext.isEnabled = false
                    mIvRight.visibility = View.INVISIBLE
                    mIvRight.isEnabled = false
                }
            }
        }
    }

    /**
     * For each question, in order, the request lists its id and the ids of the answers whose
     * hasSelect flag is set.
     */
    private fun submitAnswer() {
        mEntity = SubmitAnswerEntity()
        mEntity!!.psyquestionlist = ArrayList()

        for (i in 0 until mQuestionList.size) {
            val question = SubmitAnswerEntity()
            question.questionid = "${mQuestionList[i].questionid}"
            question.answeridlist = ArrayList()
            for (j in 0 until mQuestionList[i].answerlist!!.size) {
                if (mQuestionList[i].answerlist!![j].hasSelect) {
                    question.answeridlist!!.add("${mQuestionList[i].answerlist!![j].answerid}")
                }
            }
            mEntity!!.psyquestionlist!!.add(question)
        }
        val mJson = GsonUtils.toJson(mEntity).toString()
        println(mJson)

        // With a profile update, the answers are submitted only after updateUserInfoSuccess gets
        // "ok". The buttons are disabled while either request is pending.
        mIvRight.isEnabled = false
        mTvNext.isEnabled = false
        if (mHasUpdate) {
            viewModel.updateUserInfo(mName, mGender, mBirthday, mHeadUrl, "jpeg", mHeadType)
        } else {
            val json = GsonUtils.toJson(mEntity)
            viewModel.submitAnswer(json)
        }
    }

    override fun updateUserInfoSuccess(userInfo: UserInfoEntity) {
        // Only a reply of "ok" goes on; it deletes the file at FileUtils.HEAD_URL when a context
        // exists and then sends the answers built by submitAnswer. Any other reply sends nothing,
        // and the buttons stay disabled.
        if (userInfo.ret == "ok") {
            if (context != null) {
                FileUtils.delFile(context!!, FileUtils.HEAD_URL)
            }

            val json = GsonUtils.toJson(mEntity)
            viewModel.submitAnswer(json)
        }
    }

    override fun submitAnswerSuccess(answer: AnswerQuestionEntity) {
        // The listener is called only for an "ok" reply, and nothing happens if no listener was
        // set.
        if (answer.ret == "ok") {
            mListener?.onSubmit(this)
        }
    }

    /**
     * Builds one toggle card for an answer. The answer id and selection state are kept as view
     * tags so the click handler reads them from the view. A card that starts selected adds to
     * mHasSelectCard. Nothing is added when the fragment has no context.
     */
    private fun addView(item: AnswerQuestionEntity) {
        if (context != null) {
            var view = TextView(context)
            view.text = "${item.answercontent}"
            view.setTag(R.string.answer_question_card_id, item.answerid)
            view.setTag(R.string.answer_question_card_has_select, item.hasSelect)
            view.textSize = 14f
            if (item.hasSelect) {
                mHasSelectCard++
                view.setTextColor(context!!.getColor(R.color.white))
                view.setBackgroundResource(R.drawable.shape_black_code_select)
            }else{
                view.setTextColor(context!!.getColor(R.color.black))
                view.setBackgroundResource(R.drawable.shape_gray_code_unselect)
            }
            // These padding values are in pixels.
            view.setPadding(30, 12, 30, 12)
            view.setOnClickListener {
                //当前是否被选中
                val hasSelect = it.getTag(R.string.answer_question_card_has_select) as Boolean
                //如果当前已选中，点击就取消；当前未选中则选中
                if (hasSelect) {
                    mHasSelectCard--
                    view.setTextColor(it.context.getColor(R.color.black))
                    view.setBackgroundResource(R.drawable.shape_gray_code_unselect)
                } else {
                    //最UI显示的选中数量+1大于最大限度，不能选中了
                    if (mHasSelectCard + 1 > mQuestionList[mPosition - 1].maxselect) {
                        return@setOnClickListener
                    }
                    mHasSelectCard++
                    view.setTextColor(it.context.getColor(R.color.white))
                    view.setBackgroundResource(R.drawable.shape_black_code_select)
                }

                //将相应的记录保存
                it.setTag(R.string.answer_question_card_has_select, !hasSelect)

                val id = it.getTag(R.string.answer_question_card_id)
                val answerlist = mQuestionList[mPosition - 1].answerlist
                if (answerlist != null) {
                    for (i in 0 until answerlist.size) {
                        // Matches by answer id and sets the flag directly on the entry in
                        // mQuestionList, which is what submitAnswer reads.
                        if (id == answerlist[i].answerid) {
                            answerlist[i].hasSelect = !hasSelect
                        }
                    }
                }

                // Same minselect rule as in notifyQuestion, checked again after each toggle.
                if (mHasSelectCard >= mQuestionList[mPosition-1].minselect) {
                    mIvRight.visibility = View.VISIBLE
                    mIvRight.isEnabled = true
                    mTvNext.visibility = View.VISIBLE
                    mTvNext.isEnabled = true
                } else {
                    mTvNext.visibility = View.INVISIBLE
                    mTvNext.isEnabled = false
                    mIvRight.visibility = View.INVISIBLE
                    mIvRight.isEnabled = false
                }
            }
            mCardGroup.addView(view)
        }
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.mIvLeft -> {//上一个按钮
                    // Going back from the first question closes the dialog.
                    if (mPosition == 1) {
                        dismiss()
                    } else {
                        mPosition--
                        notifyQuestion()
                    }
                }
                R.id.mIvRight, R.id.mTvNext -> {//下一个按钮
                    // Going forward from the last question makes notifyQuestion submit the
                    // answers.
                    if (mPosition == mAnswerPosition) {
                        mAnswerPosition++
                    }
                    mPosition++
                    notifyQuestion()
                }
            }
        }
    }

    /**
     * Set through setOnSubmitListener and called only from submitAnswerSuccess.
     */
    private var mListener: OnSubmitListener? = null

    fun setOnSubmitListener(listener: OnSubmitListener): AnswerQuestionDialogFragment {
        this.mListener = listener
        // Returns this dialog so calls can be chained.
        return this
    }
}
