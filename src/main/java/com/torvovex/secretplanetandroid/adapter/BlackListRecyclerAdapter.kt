/*
 * Lists blocked users. Each row shows the avatar, loaded through the Context extension
 * getRoundImage, the nickname, and a gender icon. The data list comes in through the constructor,
 * and all rows share the item_activity_black_list layout.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.BlackListEntity
import com.torvovex.secretplanetandroid.getRoundImage
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class BlackListRecyclerAdapter(data: ArrayList<BlackListEntity>) :
    BaseQuickAdapter<BlackListEntity, QuickViewHolder>(data) {
    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: BlackListEntity?) {
        item?.let {
            val mIvHeader = holder.getView<ImageView>(R.id.mIvHeader)
            val mTvName = holder.getView<TextView>(R.id.mTvName)
            val mIvGender = holder.getView<ImageView>(R.id.mIvGender)
            context.getRoundImage(it.headimageurl, mIvHeader)
            mTvName.text = it.nickname
            // gender 1 shows ic_boy and 2 shows ic_girl. Any other value, such as 0, clears the
            // icon, so a recycled row does not keep the previous user's symbol.
            when (it.gender) {
                1 -> {
                    mIvGender.setImageResource(R.drawable.ic_boy)
                }

                2 -> {
                    mIvGender.setImageResource(R.drawable.ic_girl)
                }

                else -> {
                    mIvGender.setImageDrawable(null)
                }
            }
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.item_activity_black_list, parent)
    }
}
