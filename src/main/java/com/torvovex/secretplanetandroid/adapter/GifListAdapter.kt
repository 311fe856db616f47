/*
 * Lists gifts with their senders. Each GifListEntity fills an item_activity_gif_list row with the
 * gift image loaded by Glide, the gift name, and the sender's round avatar and nickname. Rows are
 * inflated in onCreateViewHolder and bound per position in onBindViewHolder.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.GifListEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getRoundImage
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

/**
 * 礼物列表适配器
 */
class GifListAdapter(data: ArrayList<GifListEntity>) : BaseQuickAdapter<GifListEntity, QuickViewHolder>(data) {

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: GifListEntity?) {
        // A null item is skipped, so the reused holder keeps the previous row's gift and sender.
        item?.let {
            val mIvGif = holder.getView<ImageView>(R.id.mIvGif)
            val mTvGifName = holder.getView<TextView>(R.id.mTvGifName)
            val mIvHeader = holder.getView<ImageView>(R.id.mIvHeader)
            val mTvName = holder.getView<TextView>(R.id.mTvName)

            Glide.with(context).load(it.giftpic1url).into(mIvGif)
            // The gift name passes through getNotEmptyString before display, while the sender
            // nickname below is assigned as it is.
            mTvGifName.text = it.giftname.getNotEmptyString()

            getRoundImage(context, it.fromuserheadimageurl, mIvHeader)
            mTvName.text = it.fromusernickname
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_activity_gif_list, parent)
    }
}
