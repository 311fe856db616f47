/*
 * Binds gift entries into cells of item_fragment_send_gift, loading the gift image with Glide and
 * showing the name, the coin price and an optional discount line. A cell whose item has hasSelect
 * set gets the selected background drawable, and all other cells have their background cleared.
 * The highlight therefore follows whichever entries carry the flag at the time the adapter
 * rebinds.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.TalkGiftEntity
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import android.view.View

class SendGiftRecyclerAdapter(data: ArrayList<TalkGiftEntity>) :
    BaseQuickAdapter<TalkGiftEntity, QuickViewHolder>(data) {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_fragment_send_gift, parent)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: TalkGiftEntity?) {
        val mIvGif: ImageView = holder.getView(R.id.mIvGif)
        val mTvGifName: TextView = holder.getView(R.id.mTvGifName)
        val mTvGifPrice: TextView = holder.getView(R.id.mTvGifPrice)
        val mTvGiftDiscount: TextView = holder.getView(R.id.mTvGiftDiscount)
        val mFlItem: FrameLayout = holder.getView(R.id.mFlItem)
        val mRlItem: RelativeLayout = holder.getView(R.id.mRlItem)

        item?.let {
            Glide.with(context).load(it.giftpic1url).into(mIvGif)
            mTvGifName.text = item.giftname
            // The price label is the coin count followed by a fixed unit suffix, so a count of 10
            // shows as 10 plus the suffix.
            mTvGifPrice.text = "${item.giftcoincount}星币"

            if (item.giftdescription.isNullOrEmpty()) {
                mTvGiftDiscount.visibility = View.GONE
            } else {
                mTvGiftDiscount.visibility = View.VISIBLE
                mTvGiftDiscount.text = item.giftdescription
            }

           // The else branch must clear the background because cells are recycled. Without it, a
           // cell that once showed a selected gift would keep its highlight when it displays an
           // unselected one.
           if (item.hasSelect) {
                mFlItem.setBackgroundResource(R.drawable.shape_recharge_money_select)
           } else {
                mFlItem.background = null
           }
        }
    }
}
