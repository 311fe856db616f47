/*
 * Binds reply options into rows of item_fragment_private_chat_ai_change. Each row shows either the
 * option's name or, while hasChangeIng is true, the mLlChange layout in its place.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.PrivateChatAIReplyEntity
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class PrivateChatAIChangeAdapter(data: ArrayList<PrivateChatAIReplyEntity>) :
    BaseQuickAdapter<PrivateChatAIReplyEntity, QuickViewHolder>(data) {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_fragment_private_chat_ai_change, parent)
    }

    override fun onBindViewHolder(
        holder: QuickViewHolder,
        position: Int,
        item: PrivateChatAIReplyEntity?
    ) {
        item?.let {
            val mTvText = holder.getView<TextView>(R.id.mTvText)
            val mLlChange = holder.getView<LinearLayout>(R.id.mLlChange)
            // The name is set even while it is hidden, so clearing hasChangeIng and rebinding
            // shows it at once.
            mTvText.text = it.name
            // Both views' visibility is set in each branch so exactly one of them is visible,
            // including on a recycled row.
            if (it.hasChangeIng) {
                mLlChange.visibility = View.VISIBLE
                mTvText.visibility = View.GONE
            } else {
                mLlChange.visibility = View.GONE
                mTvText.visibility = View.VISIBLE
            }
        }
    }
}
