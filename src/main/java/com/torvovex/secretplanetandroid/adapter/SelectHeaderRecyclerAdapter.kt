/*
 * Shows avatar choices in a grid, with a check mark on the entity whose hasSelect is set. Each
 * avatar is either a bundled drawable or a remote image that is cropped to a circle.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.SelectHeaderEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class SelectHeaderRecyclerAdapter(data: ArrayList<SelectHeaderEntity>) :
    BaseQuickAdapter<SelectHeaderEntity, QuickViewHolder>(data) {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_activity_selec_header, parent)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: SelectHeaderEntity?) {
        // Views are looked up before the null check, but they are only changed when the item is
        // non-null.
        val mIvSelect = holder.getView<ImageView>(R.id.mIvSelect)
        val mIvImage = holder.getView<ImageView>(R.id.mIvImage)
        if (item != null) {
            //是否选中
            if (item.hasSelect) {
                mIvSelect.visibility = View.VISIBLE
            } else {
                mIvSelect.visibility = View.INVISIBLE
            }

            // When getNotEmptyString turns headimageurl into an empty string, the bundled
            // drawableId is shown instead of a network load.
            if (getNotEmptyString(item.headimageurl) == "") {
                mIvImage.setImageResource(item.drawableId)
            } else {
                //网络加载图片 设置为圆形图片
                item.headimageurl?.let {
                    // circleCropTransform crops the downloaded image to a circle inside the square
                    // ImageView; the let skips the load when the URL is null.
                    Glide.with(context).load(it).apply(RequestOptions.circleCropTransform())
                        .into(mIvImage)
                }
            }
        }
    }
}
