/*
 * Shows recommended posts in a list whose row layout depends on how many pictures a post has.
 * onItemViewType maps the size of each item's picurllist to one of four type keys. addItemType
 * registers one listener per key that inflates the matching layout and binds it. Each listener
 * first calls setItemData for the shared text, avatar, like state and first picture, then loads
 * extra pictures by index. The type chosen for a size and the indexes its binder reads depend on
 * each other: each type is picked only when the list holds at least as many entries as its binder
 * reads.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.RecommendedEntity
import com.torvovex.secretplanetandroid.getFriendlyTimeSpanByNow
import com.torvovex.secretplanetandroid.getRoundImage
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class DynamicStateRecyclerAdapter(data: ArrayList<RecommendedEntity>) :
    BaseMultiItemAdapter<RecommendedEntity>(data) {
    /**
     * These are the type keys passed to addItemType and returned by onItemViewType, and each key
     * maps to exactly one registered listener.
     */
    companion object {
        const val ONE_IMAGE = 1
        const val TWO_IMAGE = 2
        const val THREE_IMAGE = 3
        const val FOUR_IMAGE = 4
    }

    init {
        // The one-picture type binds only the shared part, because setItemData already shows
        // picture 0 or hides the picture card when the list is null or empty.
        addItemType(ONE_IMAGE, object : OnMultiItemAdapterListener<RecommendedEntity, QuickViewHolder> {
            override fun onBind(holder: QuickViewHolder, position: Int, item: RecommendedEntity?) {
                setItemData(holder, position, item)
            }

            override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
                return QuickViewHolder(R.layout.item_fragment_recommended_one, parent)
            }
        }).addItemType(TWO_IMAGE, object : OnMultiItemAdapterListener<RecommendedEntity, QuickViewHolder> {
            // This type is chosen only for a list of size 2. Index 1 is therefore the second and
            // last picture, and index 0 was already loaded by setItemData.
            override fun onBind(holder: QuickViewHolder, position: Int, item: RecommendedEntity?) {
                setItemData(holder, position, item)
                item?.let {
                    val mIvImage1 = holder.getView<ImageView>(R.id.mIvImage1)
                    Glide.with(context).load(it.picurllist!![1]).into(mIvImage1)
                }
            }

            override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
                return QuickViewHolder(R.layout.item_fragment_recommended_two, parent)
            }
        }).addItemType(THREE_IMAGE, object : OnMultiItemAdapterListener<RecommendedEntity, QuickViewHolder> {
            // This type is chosen only for size 3, so indexes 1 and 2 complete the set after
            // setItemData has loaded index 0.
            override fun onBind(holder: QuickViewHolder, position: Int, item: RecommendedEntity?) {
                setItemData(holder, position, item)
                item?.let {
                    val mIvImage1 = holder.getView<ImageView>(R.id.mIvImage1)
                    Glide.with(context).load(it.picurllist!![1]).into(mIvImage1)

                    val mIvImage2 = holder.getView<ImageView>(R.id.mIvImage2)
                    Glide.with(context).load(it.picurllist!![2]).into(mIvImage2)
                }
            }

            override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
                return QuickViewHolder(R.layout.item_fragment_recommended_three, parent)
            }
        }).addItemType(FOUR_IMAGE, object : OnMultiItemAdapterListener<RecommendedEntity, QuickViewHolder> {
            // This type is chosen for size 4 or more. It shows pictures 0 through 3 and puts the
            // count of the remaining pictures in a text overlay.
            override fun onBind(holder: QuickViewHolder, position: Int, item: RecommendedEntity?) {
                setItemData(holder, position, item)
                item?.let {
                    // The overlay is hidden on every bind because a reused holder may still show
                    // the count from a longer post.
                    val mIvImage3 = holder.getView<TextView>(R.id.mTvImage3)
                    mIvImage3.visibility = View.GONE

                    val mIvImage1 = holder.getView<ImageView>(R.id.mIvImage1)
                    Glide.with(context).load(it.picurllist!![1]).into(mIvImage1)

                    val mIvImage2 = holder.getView<ImageView>(R.id.mIvImage2)
                    Glide.with(context).load(it.picurllist!![2]).into(mIvImage2)

                    val mTvImage3 = holder.getView<ImageView>(R.id.mIvImage3)
                    Glide.with(context).load(it.picurllist!![3]).into(mTvImage3)

                    // 当多于4张图片时候，显示图片数量
                    if (it.picurllist!!.size > 4) {
                        // For example, 7 pictures gives "+3", while exactly 4 pictures leaves the
                        // overlay hidden.
                        mIvImage3.visibility = View.VISIBLE
                        mIvImage3.text = "+" + (it.picurllist!!.size - 4)
                    }
                }
            }

            override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
                return QuickViewHolder(R.layout.item_fragment_recommended_four, parent)
            }
        }).onItemViewType { position, list ->
            // 根据不同数量的图片区分item类型
            if(list[position].picurllist == null) {
                // A null list is treated like an empty one and gets the one-picture layout, where
                // setItemData hides the picture card.
                ONE_IMAGE
            } else {
                when (list[position].picurllist!!.size) {
                    0 -> ONE_IMAGE      // 无图片
                    1 -> ONE_IMAGE      // 一张图片
                    2 -> TWO_IMAGE      // 两张图片
                    3 -> THREE_IMAGE    // 三张图片
                    else -> FOUR_IMAGE  // 四张及以上图片
                }
            }
        }
    }

    // 数据通用部分
    private fun setItemData(holder: QuickViewHolder, position: Int, item: RecommendedEntity?) {
        // This is the shared binding for all four layouts, so each layout must contain mTvContent,
        // mTvName, mTvTime, mIvImage, mTvLike, mIvLike, mCvImage and mIvHeader.
        item?.let {
            val bottleContent = holder.getView<TextView>(R.id.mTvContent)
            bottleContent.text = it.bottlecontent

            val bottleUserNickName = holder.getView<TextView>(R.id.mTvName)
            bottleUserNickName.text = it.bottleusernickname

            val bottlePublishTime = holder.getView<TextView>(R.id.mTvTime)
            // createtime is a string converted to Long before being formatted relative to the
            // current time.
            bottlePublishTime.text = getFriendlyTimeSpanByNow(it.createtime.toLong())

            val mIvImage1 = holder.getView<ImageView>(R.id.mIvImage)
            val mTvLike = holder.getView<TextView>(R.id.mTvLike)
            val mIvLike = holder.getView<ImageView>(R.id.mIvLike)

            val mCvImage = holder.getView<CardView>(R.id.mCvImage)

            val mIvHeader = holder.getView<ImageView>(R.id.mIvHeader)
            getRoundImage(context, it.bottleuserheadimageurl, mIvHeader)

            // A like count of zero or below shows the fixed label "点赞" instead of a number. For
            // example, 0 shows the label and 12 shows "12".
            if (it.likecount <= 0) {
                mTvLike.text = "点赞"
            } else {
                mTvLike.text = it.likecount.toString()
            }

            // ilike is compared with the exact string "true". Any other value, including "True",
            // gets white text and the black icon.
            if (it.ilike == "true") {
                mTvLike.setTextColor(Color.parseColor("#f43232"))
                mIvLike.setImageResource(R.drawable.ic_red_like)
            } else {
                mTvLike.setTextColor(Color.parseColor("#ffffff"))
                mIvLike.setImageResource(R.drawable.ic_black_like)
            }

            // 设置图片
            if (it.picurllist == null || it.picurllist?.size == 0) {
                mCvImage.visibility = View.GONE
            } else {
                mCvImage.visibility = View.VISIBLE
                Glide.with(context).load(it.picurllist!![0]).into(mIvImage1)
            }
        }
    }
}
