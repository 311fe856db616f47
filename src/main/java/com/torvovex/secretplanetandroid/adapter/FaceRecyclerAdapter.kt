/*
 * Loads each FaceEntity's url into the single image of an item_fragment_face row using Glide. The
 * base adapter inflates rows in onCreateViewHolder and binds each position in onBindViewHolder.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.FaceEntity
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class FaceRecyclerAdapter(data: ArrayList<FaceEntity>) :
    BaseQuickAdapter<FaceEntity, QuickViewHolder>(data) {
    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: FaceEntity?) {
        if (item != null) {
            val mIvImage = holder.getView<ImageView>(R.id.mIvImage)
            val url = item.url
            // With a null item or a null url nothing is loaded, so a reused holder keeps the image
            // it last displayed.
            if (url != null) {
                Glide.with(context).load(url).into(mIvImage)
            }
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_fragment_face, parent)
    }
}
