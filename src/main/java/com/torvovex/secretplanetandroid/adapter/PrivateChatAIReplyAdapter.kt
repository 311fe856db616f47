/*
 * Binds a list of AI reply suggestion strings into RecyclerView rows through BaseQuickAdapter, one
 * TextView per row.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.torvovex.secretplanetandroid.R
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

/**
 * Each item is one AI reply suggestion, shown as plain text.
 */
class PrivateChatAIReplyAdapter(data: ArrayList<String>) :
    BaseQuickAdapter<String, QuickViewHolder>(data) {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_fragment_private_chat_ai_reply, parent)
    }

    /**
     * A null item binds nothing and leaves the row's current text in place.
     */
    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: String?) {
        item?.let {
            holder.getView<TextView>(R.id.mTvContent).text = it
        }
    }
}
