/*
 * Binds the comment thread under a bottle: each BottleDiscussEntity gives one row with the
 * author's avatar, name, text, relative time, an own-comment tag, an optional reply-to line and a
 * like control. Flags arrive as strings, so ismydiscuss and touserisme count as set only when
 * exactly equal to "true". Every branch sets visibility, text or image in both cases, so recycled
 * rows carry nothing over.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.BottleDiscussEntity
import com.torvovex.secretplanetandroid.getFriendlyTimeSpanByNow
import com.torvovex.secretplanetandroid.getRoundImage
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class BottleDetailsRecyclerAdapter(data: ArrayList<BottleDiscussEntity>) :
    BaseQuickAdapter<BottleDiscussEntity, QuickViewHolder>(data) {
    override fun onBindViewHolder(
        holder: QuickViewHolder,
        position: Int,
        item: BottleDiscussEntity?
    ) {
        item?.let {
            val mIvHeader = holder.getView<ImageView>(R.id.mIvHeader)
            val mTvMine = holder.getView<TextView>(R.id.mTvMine)
            val mTvReplyName = holder.getView<TextView>(R.id.mTvReplyName)
            val mTvReplyMine = holder.getView<TextView>(R.id.mTvReplyMine)
            val mLlReplyUser = holder.getView<LinearLayout>(R.id.mLlReplyUser)
            val mIvLike = holder.getView<ImageView>(R.id.mIvLike)
            val mTvLike = holder.getView<TextView>(R.id.mTvLike)
            context.getRoundImage(it.fromuserheadimageurl, mIvHeader)
            holder.getView<TextView>(R.id.mTvName).text = it.fromusernickname
            holder.getView<TextView>(R.id.mTvContent).text = it.content
            // createtime is a string parsed with toLong, which throws NumberFormatException for
            // empty or non-numeric text. The resulting number goes to getFriendlyTimeSpanByNow.
            holder.getView<TextView>(R.id.mTvTime).text = getFriendlyTimeSpanByNow(it.createtime.toLong())
            if (it.ismydiscuss == "true") {
                mTvMine.visibility = View.VISIBLE
            } else {
                mTvMine.visibility = View.GONE
            }
            mTvReplyName.text = it.tousernickname
            // The reply line appears only for a real target comment. A todiscussid of "" or "0"
            // hides it, while "15" shows it. tousernickname is set in either case.
            if (it.todiscussid.isNotEmpty() && it.todiscussid != "0") {
                mLlReplyUser.visibility = View.VISIBLE
            } else {
                mLlReplyUser.visibility = View.GONE
            }
            if (it.touserisme == "true") {
                mTvReplyMine.visibility = View.VISIBLE
            } else {
                mTvReplyMine.visibility = View.GONE
            }
            // A count of zero or less shows the fixed label instead of a number, so 0 reads as the
            // label and 7 reads as "7".
            if (it.likecount <= 0) {
                mTvLike.text = "喜欢"
            } else {
                mTvLike.text = "${it.likecount}"
            }
            if (it.ilike) {
                mTvLike.setTextColor(Color.parseColor("#f43232"))
                mIvLike.setImageResource(R.drawable.ic_like_comment_select)
            } else {
                mTvLike.setTextColor(Color.parseColor("#ffffff"))
                mIvLike.setImageResource(R.drawable.ic_like_comment_unselect)
            }
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.item_activity_bottle_details, parent)
    }

}
