/*
 * Renders the answer choices of a question as rows of text, each with a selection mark. hasSelect
 * on each AnswerQuestionEntity decides the mark. The adapter only reads that flag, so the marked
 * row changes only when the caller updates hasSelect and rebinds.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.AnswerQuestionEntity
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class AnswerQuestionRecyclerAdapter(data: ArrayList<AnswerQuestionEntity>) :
    BaseQuickAdapter<AnswerQuestionEntity, QuickViewHolder>(data) {
    override fun onBindViewHolder(
        holder: QuickViewHolder,
        position: Int,
        item: AnswerQuestionEntity?
    ) {
        item?.let {
            val mIvUnSelect = holder.getView<ImageView>(R.id.mIvUnSelect)
            val mIvSelect = holder.getView<ImageView>(R.id.mIvSelect)
            val mTvContent = holder.getView<TextView>(R.id.mTvContent)
            mTvContent.text = it.answercontent
            // Both branches set the check image and the base image, so a recycled row never keeps
            // the previous item's state. Selected shows the check over
            // shape_answer_question_unselect; unselected hides the check and uses the _black
            // variant.
            if (it.hasSelect) {
                mIvSelect.visibility = View.VISIBLE
                mIvUnSelect.setImageResource(R.drawable.shape_answer_question_unselect)
            } else {
                mIvSelect.visibility = View.GONE
                mIvUnSelect.setImageResource(R.drawable.shape_answer_question_unselect_black)
            }
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.item_dialog_fragment_answer_question, parent)
    }
}
