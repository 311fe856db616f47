/*
 * Binds chat-list rows, where each ChatListEntity fills one item_fragment_chat_list row with the
 * peer's round avatar, nickname, last message, a relative time and an unread badge. The base
 * adapter builds holders in onCreateViewHolder and then calls onBindViewHolder for each position.
 * Holders are reused, so the badge's visibility is set on both branches.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.ChatListEntity
import com.torvovex.secretplanetandroid.getFriendlyTimeSpanByNow
import com.torvovex.secretplanetandroid.getRoundImage
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class ChatListRecyclerAdapter(data: ArrayList<ChatListEntity>) :
    BaseQuickAdapter<ChatListEntity, QuickViewHolder>(data) {

    /**
     * A null item is skipped, so the reused holder keeps whatever it showed for its previous row.
     */
    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: ChatListEntity?) {
        item?.let {
            val mIvHeader: ImageView = holder.getView(R.id.mIvHeader)
            getRoundImage(context, it.toheadimageurl, mIvHeader)

            val mTvName: TextView = holder.getView(R.id.mTvName)
            mTvName.text = it.tonickname

            val mTvContent: TextView = holder.getView(R.id.mTvContent)
            mTvContent.text = it.lastcontent

            val mTvTime: TextView = holder.getView(R.id.mTvTime)
            // lastupdatetime is held as a string and converted to Long before being formatted
            // relative to the current time.
            mTvTime.text = getFriendlyTimeSpanByNow(it.lastupdatetime.toLong())

            val mTvUnReadCount: TextView = holder.getView(R.id.mTvUnReadCount)
            // unreadcount is a string, and an empty value or zero hides the badge. For example,
            // "150" shows "99+", "7" shows "7" and "0" hides it.
            if (it.unreadcount.isNotEmpty() && it.unreadcount.toInt()>0) {
                mTvUnReadCount.visibility = View.VISIBLE

                if(it.unreadcount.toInt()>99) {
                    mTvUnReadCount.text = "99+"
                } else {
                    mTvUnReadCount.text = it.unreadcount
                }

            } else {
                mTvUnReadCount.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_fragment_chat_list, parent)
    }
}
