/*
 * Fills gift-picker cells, where an entity is either the greeting allowance (sayHello) or a
 * purchasable gift. The greeting item shows a fixed icon and its remaining count, while a gift
 * loads its picture and coin price through Glide. The selected cell's highlight also depends on
 * which of the two kinds it is.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.HasPrivateTalkEntity
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class SayHelloRecyclerAdapter(data: ArrayList<HasPrivateTalkEntity>) :
    BaseQuickAdapter<HasPrivateTalkEntity, QuickViewHolder>(data) {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_dialog_fragment_say_hello, parent)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: HasPrivateTalkEntity?) {
        if (item != null) {
            val mFlRoot = holder.getView<FrameLayout>(R.id.mFlRoot)
            val mIvGif = holder.getView<ImageView>(R.id.mIvGif)
            val mTvGifTitle = holder.getView<TextView>(R.id.mTvGifTitle)
            val mTvGifCoin = holder.getView<TextView>(R.id.mTvGifCoin)

            //判断是否为打招呼权限 判断使用
            if (item.sayHello){
                // Cancels any Glide load still pending for this recycled ImageView before the
                // static icon is set; otherwise a late gift image could replace it.
                Glide.with(mIvGif).clear(mIvGif)
                mIvGif.setImageResource(R.drawable.ic_sayhi)
                mTvGifTitle.text = "打招呼权益"
                // Shows sayHelloCount as the remaining number of greetings, e.g. 3 becomes "剩余3次".
                mTvGifCoin.text = "剩余${item.sayHelloCount}次"
            }else{
                Glide.with(mIvGif).load(item.giftpic1url).into(mIvGif)
                mTvGifTitle.text = item.giftname
                mTvGifCoin.text = "${item.giftcoincount}星币"
            }

            // The greeting entry and gifts use different highlight drawables; unselected cells of
            // both kinds share the same gray background.
            if (item.hasSelect) {
                if (item.sayHello){
                    mFlRoot.setBackgroundResource(R.drawable.shape_say_hello_select)
                }else{
                    mFlRoot.setBackgroundResource(R.drawable.shape_recharge_money_select)
                }
            } else {
                mFlRoot.setBackgroundColor(context.resources.getColor(R.color.gray_33))
            }

        }
    }
}
