/*
 * Binds notification records into rows of item_fragmen_notify: sender avatar, nickname, content, a
 * relative time, an unread marker, and a subtitle with a coloured type badge. The type code picks
 * the subtitle text, the badge icon, its tint and the badge background together. Every branch sets
 * all four, so a recycled row never carries over another type's look. Codes outside 1 to 6 show
 * the raw number as the subtitle with the system-notice styling.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.NotifyEntity
import com.torvovex.secretplanetandroid.getFriendlyTimeSpanByNow
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getRoundImage
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class NotifyRecyclerAdapter(data: ArrayList<NotifyEntity>) :
    BaseQuickAdapter<NotifyEntity, QuickViewHolder>(data) {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_fragmen_notify, parent)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: NotifyEntity?) {
        item?.let {
            val mIvHeader = holder.getView<ImageView>(R.id.mIvHeader)
            getRoundImage(context,getNotEmptyString(it.fromuserheadimageurl),mIvHeader)
            val mTvName = holder.getView<TextView>(R.id.mTvName)
            mTvName.text = it.fromusernickname
            val mTvSubTitle = holder.getView<TextView>(R.id.mTvSubTitle)
            // mIvReadType is the unread marker, and mLlType holds the badge whose background and
            // icon colour follow the type.
            val mIvReadType = holder.getView<ImageView>(R.id.mIvReadType)
            val mIvType = holder.getView<ImageView>(R.id.mIvType)
            val mLlType = holder.getView<LinearLayout>(R.id.mLlType)
            val mTvContent = holder.getView<TextView>(R.id.mTvContent)
            mTvContent.text = it.content
            val mTvTime = holder.getView<TextView>(R.id.mTvTime)
            // createtime must parse as a Long, because toLong has no fallback here and a
            // non-numeric string makes it throw.
            mTvTime.text = getFriendlyTimeSpanByNow(it.createtime.toLong())
            // Only readflag 1 counts as read and hides the marker; any other value, including 0,
            // shows it.
            if (it.readflag == 1) {
                mIvReadType.visibility = View.GONE
            } else {
                mIvReadType.visibility = View.VISIBLE
            }
            // Each branch sets subtitle, icon, tint and badge background as one set. Types 4 and 5
            // differ only in the subtitle, and type 6 shares the green styling of type 1 but uses
            // its own icon.
            when (it.type) {
                1 -> {
                    //系统通知
                    mTvSubTitle.text = "系统通知"
                    mIvType.setImageResource(R.drawable.ic_bell)
                    mIvType.imageTintList = ColorStateList.valueOf(context.getColor(R.color.green))
                    mLlType.setBackgroundResource(R.drawable.shape_message_type_green)
                }

                2 -> {
                    //{nickname} 关注了你
                    mTvSubTitle.text = "关注了你"
                    mIvType.setImageResource(R.drawable.ic_personal_select)
                    mIvType.imageTintList = ColorStateList.valueOf(context.getColor(R.color.orange))
                    mLlType.setBackgroundResource(R.drawable.shape_message_type_orange)
                }

                3 -> {
                    //{nickname} 喜欢你的动态
                    mTvSubTitle.text = "喜欢你的动态"
                    mIvType.setImageResource(R.drawable.ic_red_like)
                    mIvType.imageTintList = ColorStateList.valueOf(context.getColor(R.color.red))
                    mLlType.setBackgroundResource(R.drawable.shape_message_type_red)
                }

                4 -> {
                    //{nickname} 评论你的动态
                    mTvSubTitle.text = "评论你的动态"
                    mIvType.setImageResource(R.drawable.ic_message_notify)
                    mIvType.imageTintList = ColorStateList.valueOf(context.getColor(R.color.blue))
                    mLlType.setBackgroundResource(R.drawable.shape_message_type_blue)
                }

                5 -> {
                    //{nickname} 回复你的信息
                    mTvSubTitle.text = "回复你的信息"
                    mIvType.setImageResource(R.drawable.ic_message_notify)
                    mIvType.imageTintList = ColorStateList.valueOf(context.getColor(R.color.blue))
                    mLlType.setBackgroundResource(R.drawable.shape_message_type_blue)
                }

                6 -> {
                    //{nickname} 回复你的瓶子
                    mTvSubTitle.text = "回复你的瓶子"
                    mIvType.setImageResource(R.drawable.ic_message_bottle)
                    mIvType.imageTintList = ColorStateList.valueOf(context.getColor(R.color.green))
                    mLlType.setBackgroundResource(R.drawable.shape_message_type_green)
                }

                else -> {
                    // Unknown type codes are shown as their number, e.g. type 9 shows "9" with the
                    // bell and the green badge, so the row is fully restyled instead of keeping
                    // the previous row's badge.
                    mTvSubTitle.text = it.type.toString()
                    mIvType.setImageResource(R.drawable.ic_bell)
                    mIvType.imageTintList = ColorStateList.valueOf(context.getColor(R.color.green))
                    mLlType.setBackgroundResource(R.drawable.shape_message_type_green)
                }
            }
        }
    }
}
