/*
 * Binds one purchasable greeting package per cell, with its name, its coin price and a
 * struck-through original coin price. The item's description is written into the mTvTime view.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.graphics.Paint
import android.view.ViewGroup
import android.widget.TextView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.SayHelloMoreEntity
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.google.android.material.card.MaterialCardView

class SayHelloMoreRecyclerAdapter(data: ArrayList<SayHelloMoreEntity>) :
    BaseQuickAdapter<SayHelloMoreEntity, QuickViewHolder>(data) {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_dialog_fragment_say_hello_more, parent)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: SayHelloMoreEntity?) {
        if (item != null) {
            val mTvTitle = holder.getView<TextView>(R.id.mTvTitle)
            val mTvPrice = holder.getView<TextView>(R.id.mTvPrice)
            val mTvOriginalPrice = holder.getView<TextView>(R.id.mTvOriginalPrice)
            val mMcBuyNow = holder.getView<MaterialCardView>(R.id.mMcBuyNow)
            val mTvTime = holder.getView<TextView>(R.id.mTvTime)

            mTvTitle.text = item.name
            // Both prices are shown as raw coin counts followed by "星币", without any division,
            // unlike the recharge adapter.
            mTvPrice.text = "${item.coincount}星币"

            //添加中划线
            mTvOriginalPrice.paint.flags = mTvOriginalPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            // The strike-through is applied to every row with no equality check, so the original
            // price always appears crossed out even when it matches coincount.
            mTvOriginalPrice.text = "${item.originalcoincount}星币"
            mTvTime.text = item.description
        }
    }
}
