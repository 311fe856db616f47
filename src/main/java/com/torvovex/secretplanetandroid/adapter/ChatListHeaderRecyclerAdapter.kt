/*
 * Fills a header strip for the chat list. Each ChatListEntity becomes one item showing an avatar
 * and the nickname. The items have no selection or visibility state, and all of them use the
 * item_fragment_chat_list_header layout.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.ChatListEntity
import com.torvovex.secretplanetandroid.getRoundImage
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class ChatListHeaderRecyclerAdapter(data: ArrayList<ChatListEntity>) :
    BaseQuickAdapter<ChatListEntity, QuickViewHolder>(data) {
    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: ChatListEntity?) {
        item?.let {
            val mIvHeader = holder.getView<ImageView>(R.id.mIvHeader)
            // The avatar URL goes to the Context extension getRoundImage along with the ImageView
            // it should fill.
            context.getRoundImage(it.headimageurl, mIvHeader)
            holder.getView<TextView>(R.id.mTvName).text = it.nickname
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.item_fragment_chat_list_header, parent)
    }
}
