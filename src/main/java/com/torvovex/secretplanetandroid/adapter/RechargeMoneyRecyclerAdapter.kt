/*
 * Binds each recharge option into one list cell, showing its name, an optional discount badge, its
 * price and a struck-through original price. The entity whose hasSelect flag is set gets a
 * highlighted background. Selection state lives only in the entities, so code that toggles
 * hasSelect must also notify the adapter before the background changes.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.RechargeMoneyEntity
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class RechargeMoneyRecyclerAdapter(data: ArrayList<RechargeMoneyEntity>) :
    BaseQuickAdapter<RechargeMoneyEntity, QuickViewHolder>(data) {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_dialog_fragment_recharge_money, parent)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: RechargeMoneyEntity?) {
        if (item != null) {
            val mFlRoot = holder.getView<FrameLayout>(R.id.mFlRoot)
            val mTvMoneyDiscount = holder.getView<TextView>(R.id.mTvMoneyDiscount)
            val mTvName = holder.getView<TextView>(R.id.mTvName)
            val mTvPrice = holder.getView<TextView>(R.id.mTvPrice)
            val mTvOriginalPrice = holder.getView<TextView>(R.id.mTvOriginalPrice)

            // Strips every occurrence of the literal "星币" from the name; a name without it is
            // shown unchanged.
            mTvName.text = item.name.replace("星币", "")

            if (item.discount.isNullOrEmpty()) {
                // INVISIBLE rather than GONE keeps the badge's space, so cells with and without a
                // discount line up. Both branches set visibility because a recycled holder keeps
                // whatever state it was last given.
                mTvMoneyDiscount.visibility = View.INVISIBLE
            } else {
                mTvMoneyDiscount.visibility = View.VISIBLE
                mTvMoneyDiscount.text = item.discount
            }

            // Shows price divided by 100 after a "¥" sign. originalprice goes through the same
            // division below, so both fields must be stored in the same unit.
            mTvPrice.text = "¥${(item.price / 100)}"

            // Equal prices mean there is no markdown, so the original price is taken out of the
            // layout entirely.
            if (item.originalprice == item.price) {
                mTvOriginalPrice.visibility = View.GONE
            } else {
                //添加中划线
                mTvOriginalPrice.paint.flags = mTvOriginalPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                // OR-ing adds the strike-through and keeps the paint's other flags. The flag stays
                // set on a recycled view, but the equal-price branch hides that view anyway.
                mTvOriginalPrice.visibility = View.VISIBLE
                mTvOriginalPrice.text = "¥${item.originalprice / 100}"
            }


            // Both branches reset the background so that a recycled cell that was once selected
            // does not stay highlighted.
            if (item.hasSelect) {
                mFlRoot.setBackgroundResource(R.drawable.shape_recharge_money_select)
            } else {
                mFlRoot.setBackgroundColor(context.resources.getColor(R.color.gray_33))
            }
        }
    }
}
