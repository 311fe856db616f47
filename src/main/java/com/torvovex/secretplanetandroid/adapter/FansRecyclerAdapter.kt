/*
 * Binds follower rows in item_activity_fans from one FansEntity per position: avatar, nickname,
 * gender icon, a shortened signature and a follow label. Each view whose content varies is set on
 * every branch, so reused holders carry no state over from another row.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.FansEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getRoundImage
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class FansRecyclerAdapter(data: ArrayList<FansEntity>) :
    BaseQuickAdapter<FansEntity, QuickViewHolder>(data) {

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: FansEntity?) {
        item?.let {
            val mIvHeader = holder.getView<ImageView>(R.id.mIvHeader)
            val mTvName = holder.getView<TextView>(R.id.mTvName)
            val mIvGender = holder.getView<ImageView>(R.id.mIvGender)
            val mTvFollow = holder.getView<TextView>(R.id.mTvFollow)
            val mTvSign = holder.getView<TextView>(R.id.mTvSign)

            getRoundImage(context, it.headimageurl, mIvHeader)
            mTvName.text = it.nickname

            // Only 1 and 2 set an icon. Any other gender clears the image.
            if (it.gender == 1) {
                mIvGender.setImageResource(R.drawable.ic_boy)
            } else if (it.gender == 2) {
                mIvGender.setImageResource(R.drawable.ic_girl)
            } else {
                mIvGender.setImageDrawable(null)
            }

            // The signature view is hidden when getNotEmptyString returns an empty result and
            // shown otherwise. Both branches set visibility because holders are reused.
            if (it.signature.getNotEmptyString().isEmpty()) {
                mTvSign.visibility = View.GONE
            } else {
                mTvSign.visibility = View.VISIBLE
                // Signatures longer than 10 characters are cut to their first 10 characters plus
                // "...". For example, a 15-character signature becomes 13 characters, and one of
                // exactly 10 characters is shown whole.
                if (it.signature.length > 10) {
                    val str = it.signature.substring(0, 10) + "..."
                    mTvSign.text = str
                } else {
                    mTvSign.text = it.signature
                }
            }

            // String.toBoolean returns true only for "true", ignoring case. Values such as "1" or
            // "yes" therefore show the not-followed label.
            if (it.ifollow.getNotEmptyString().toBoolean()) {
                mTvFollow.text = "已关注"
            } else {
                mTvFollow.text = "关 注"
            }
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_activity_fans, parent)
    }
}
