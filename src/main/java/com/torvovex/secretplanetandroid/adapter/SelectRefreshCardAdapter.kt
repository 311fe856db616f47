/*
 * Binds refresh-card offers into rows showing an icon loaded through Glide, a title, the price, a
 * description and an action label. The action label defaults to a fixed text and is replaced by
 * the item's placeholder when one is present. It is set back to the fixed text whenever a
 * selection hint is shown in its own card.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.SelectRefreshCardEntity
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.google.android.material.card.MaterialCardView

class SelectRefreshCardAdapter(data: ArrayList<SelectRefreshCardEntity>) :
    BaseQuickAdapter<SelectRefreshCardEntity, QuickViewHolder>(data) {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_dialog_fragment_select_refresh_card, parent)
    }

    /**
     * Null items leave the row untouched. Otherwise every text is rewritten on each bind, and the
     * hint card's visibility is set in both branches so a recycled row does not keep an earlier
     * hint.
     */
    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: SelectRefreshCardEntity?) {
        item?.let {
            val mIvImage: ImageView = holder.getView(R.id.mIvImage)
            val mTvTitle: TextView = holder.getView(R.id.mTvTitle)
            val mTvPrice: TextView = holder.getView(R.id.mTvPrice)
            val mTvSubTitle: TextView = holder.getView(R.id.mTvSubTitle)
            val mMcSelectHint: MaterialCardView = holder.getView(R.id.mMcSelectHint)
            val mTvSelecthint: TextView = holder.getView(R.id.mTvSelectHint)
            val mMcNowSelect: MaterialCardView = holder.getView(R.id.mMcNowSelect)
            val mTvNowSelect: TextView = holder.getView(R.id.mTvNowSelect)

            Glide.with(context).load(item.icon).into(mIvImage)
            mTvTitle.text = item.name
            mTvPrice.text = "${item.price}"
            mTvSubTitle.text = item.description
            if (item.placeholder.isNullOrEmpty()) {
                mTvNowSelect.text = "立即使用"
            } else {
                mTvNowSelect.text = item.placeholder
            }
            // This check runs after the placeholder step, so a non-empty selectHint wins: with
            // placeholder "X" and any hint, the label ends as the fixed text and not "X".
            if (item.selectHint.isNullOrEmpty()) {
                mMcSelectHint.visibility = View.GONE
            } else {
                mMcSelectHint.visibility = View.VISIBLE
                mTvSelecthint.text = item.selectHint
                mTvNowSelect.text = "立即使用"
            }
        }
    }
}
