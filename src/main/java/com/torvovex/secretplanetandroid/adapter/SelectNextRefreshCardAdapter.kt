/*
 * Binds a list of refresh-card options into rows of item_dialog_fragment_select_next_refresh_card,
 * each showing the item's name, an optional subtitle and a trailing icon. The icon is a selected
 * mark when the item's selectId equals its own id. Otherwise it is an arrow when the item has
 * children, and it is hidden for items without children.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.SelectRefreshCardEntity
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class SelectNextRefreshCardAdapter(data: ArrayList<SelectRefreshCardEntity>) :
    BaseQuickAdapter<SelectRefreshCardEntity, QuickViewHolder>(data) {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_dialog_fragment_select_next_refresh_card, parent)
    }

    /**
     * Null items are skipped. Every branch sets visibility explicitly, because a recycled holder
     * keeps whatever state the previous row left on it.
     */
    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: SelectRefreshCardEntity?) {
        item?.let {
            val mIvNextLevel: ImageView = holder.getView(R.id.mIvNextLevel)
            val mTvName: TextView = holder.getView(R.id.mTvName)
            val mTvSubTitle: TextView = holder.getView(R.id.mTvSubTitle)
            mTvName.text = item.name
            if (it.description.isNullOrEmpty()) {
                mTvSubTitle.visibility = View.GONE
            } else {
                mTvSubTitle.visibility = View.VISIBLE
                mTvSubTitle.text = item.description
            }
            // The selected check comes before the children check, so an item that is selected and
            // also has children shows only the selected icon.
            if (it.selectId == item.id) {
                mIvNextLevel.visibility = View.VISIBLE
                mIvNextLevel.setImageResource(R.drawable.ic_select_item)
            } else {
                if (it.children.isNullOrEmpty()) {
                    mIvNextLevel.visibility = View.GONE
                } else {
                    mIvNextLevel.visibility = View.VISIBLE
                    mIvNextLevel.setImageResource(R.drawable.ic_arrow_right)
                }
            }
        }
    }
}
