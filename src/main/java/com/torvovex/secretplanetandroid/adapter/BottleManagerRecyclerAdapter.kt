/*
 * Shows bottles in a management list. Each row holds the bottle text, a type tag and a relative
 * creation time, all taken from one BottleManagerEntity and laid out with
 * item_fragment_bottle_manager.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.BottleManagerEntity
import com.torvovex.secretplanetandroid.getFriendlyTimeSpanByNow
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class BottleManagerRecyclerAdapter(data: ArrayList<BottleManagerEntity>) :
    BaseQuickAdapter<BottleManagerEntity, QuickViewHolder>(data) {
    override fun onBindViewHolder(
        holder: QuickViewHolder,
        position: Int,
        item: BottleManagerEntity?
    ) {
        item?.let {
            val mTvTime = holder.getView<TextView>(R.id.mTvTime)
            val mTvType = holder.getView<TextView>(R.id.mTvType)
            val mTvContent = holder.getView<TextView>(R.id.mTvContent)
            mTvContent.text = it.bottlecontent
            // The type tag is hidden only when bottleanonymousflag is 0. Any other value,
            // including a negative one, shows it.
            if (it.bottleanonymousflag == 0) {
                mTvType.visibility = View.GONE
            } else {
                mTvType.visibility = View.VISIBLE
            }
            // createtime is parsed with toLong, so text that is not a whole number throws
            // NumberFormatException during binding.
            mTvTime.text = getFriendlyTimeSpanByNow(it.createtime.toLong())
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.item_fragment_bottle_manager, parent)
    }
}
