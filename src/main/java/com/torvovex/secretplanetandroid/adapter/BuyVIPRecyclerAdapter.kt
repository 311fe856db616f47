/*
 * Lists purchase options. Each RechargeMoneyEntity row shows its name, a price after the ¥ sign, a
 * selected or unselected mark and an optional discount note. hasSelect is only read here, so
 * selection changes show up after the caller updates the list and rebinds.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.RechargeMoneyEntity
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class BuyVIPRecyclerAdapter(data: ArrayList<RechargeMoneyEntity>) :
    BaseQuickAdapter<RechargeMoneyEntity, QuickViewHolder>(data) {
    override fun onBindViewHolder(
        holder: QuickViewHolder,
        position: Int,
        item: RechargeMoneyEntity?
    ) {
        item?.let {
            val mTvTitle = holder.getView<TextView>(R.id.mTvTitle)
            val mTvPrice = holder.getView<TextView>(R.id.mTvPrice)
            val mIvSelect = holder.getView<ImageView>(R.id.mIvSelect)
            val mTvHint = holder.getView<TextView>(R.id.mTvHint)
            mTvTitle.text = it.name
            // price is divided by 100 before it is shown after the ¥ sign, so the stored value is
            // a hundred times the number displayed.
            mTvPrice.text = "¥${it.price / 100}"
            if (it.hasSelect) {
                mIvSelect.setImageResource(R.drawable.ic_buy_vip_select)
            } else {
                mIvSelect.setImageResource(R.drawable.ic_buy_vip_unselect)
            }
            // A null or empty discount hides the note. Any other text is shown wrapped in
            // parentheses, so "save 10" becomes "(save 10)".
            if (it.discount.isNullOrEmpty()) {
                mTvHint.visibility = View.GONE
            } else {
                mTvHint.visibility = View.VISIBLE
                mTvHint.text = "(${it.discount})"
            }
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.item_dialog_fragment_buy_vip, parent)
    }
}
