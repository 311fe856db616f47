/*
 * Renders feed posts in one of four layouts, picked from how many picture URLs a post carries.
 * onItemViewType maps the size of picurllist to a type constant, and that type's listener inflates
 * the matching layout. Each listener first calls setItemData for the shared fields and the first
 * picture, then loads the extra pictures its layout has slots for. The image indices used in each
 * onBind are safe only because onItemViewType routed lists of that size there.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.RecommendedEntity
import com.torvovex.secretplanetandroid.getFriendlyTimeSpanByNow
import com.torvovex.secretplanetandroid.getRoundImage
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class RecommendedRecyclerAdapter(data: ArrayList<RecommendedEntity>) :
    BaseMultiItemAdapter<RecommendedEntity>(data) {

    /**
     * View-type keys for addItemType and onItemViewType; the numbers only need to be distinct from
     * one another.
     */
    companion object {
        const val ONE_IMAGE = 1
        const val TWO_IMAGE = 2
        const val THREE_IMAGE = 3
        const val FOUR_IMAGE = 4
    }

    /**
     * Registrations are chained on the adapter, and the onItemViewType lambda at the end is what
     * chooses among them for each position.
     */
    init {
        addItemType(
            ONE_IMAGE, object : OnMultiItemAdapterListener<RecommendedEntity, QuickViewHolder> {
                override fun onCreate(
                    context: Context,
                    parent: ViewGroup,
                    viewType: Int
                ): QuickViewHolder {
                    return QuickViewHolder(R.layout.item_fragment_recommended_one, parent)
                }

                override fun onBind(
                    holder: QuickViewHolder,
                    position: Int,
                    item: RecommendedEntity?
                ) {
                    setItemData(holder, position, item)
                }

            })
            .addItemType(
                TWO_IMAGE, object : OnMultiItemAdapterListener<RecommendedEntity, QuickViewHolder> {
                    override fun onCreate(
                        context: Context,
                        parent: ViewGroup,
                        viewType: Int
                    ): QuickViewHolder {
                        return QuickViewHolder(R.layout.item_fragment_recommended_two, parent)
                    }

                    override fun onBind(
                        holder: QuickViewHolder,
                        position: Int,
                        item: RecommendedEntity?
                    ) {
                        setItemData(holder, position, item)

                        if (item != null) {
                            val mIvImage1 = holder.getView<ImageView>(R.id.mIvImage1)
                            // Index 1 exists here because only lists of exactly two URLs are
                            // routed to TWO_IMAGE; index 0 is already loaded by setItemData.
                            Glide.with(context).load(item.picurllist!![1])
                                .into(mIvImage1)
                        }
                    }

                })
            .addItemType(
                THREE_IMAGE,
                object : OnMultiItemAdapterListener<RecommendedEntity, QuickViewHolder> {
                    override fun onCreate(
                        context: Context,
                        parent: ViewGroup,
                        viewType: Int
                    ): QuickViewHolder {
                        return QuickViewHolder(R.layout.item_fragment_recommended_three, parent)
                    }

                    override fun onBind(
                        holder: QuickViewHolder,
                        position: Int,
                        item: RecommendedEntity?
                    ) {
                        setItemData(holder, position, item)

                        if (item != null) {
                            val mIvImage1 = holder.getView<ImageView>(R.id.mIvImage1)
                            // Loads the pictures at indices 1 and 2; THREE_IMAGE is chosen only
                            // when the list has exactly three entries.
                            Glide.with(context).load(item.picurllist!![1])
                                .into(mIvImage1)

                            val mIvImage2 = holder.getView<ImageView>(R.id.mIvImage2)
                            Glide.with(context).load(item.picurllist!![2])
                                .into(mIvImage2)
                        }
                    }

                })
            .addItemType(
                FOUR_IMAGE,
                object : OnMultiItemAdapterListener<RecommendedEntity, QuickViewHolder> {
                    override fun onCreate(
                        context: Context,
                        parent: ViewGroup,
                        viewType: Int
                    ): QuickViewHolder {
                        return QuickViewHolder(R.layout.item_fragment_recommended_four, parent)
                    }

                    override fun onBind(
                        holder: QuickViewHolder,
                        position: Int,
                        item: RecommendedEntity?
                    ) {
                        setItemData(holder, position, item)

                        if (item != null) {
                            val mTvImage3 = holder.getView<TextView>(R.id.mTvImage3)
                            //数量大于4 则显示数量 数量默认显示为4
                            mTvImage3.visibility = View.GONE

                            val mIvImage1 = holder.getView<ImageView>(R.id.mIvImage1)
                            // Fills slots 1 to 3; together with slot 0 from setItemData, at most
                            // four pictures are shown whatever the list length.
                            Glide.with(context).load(item.picurllist!![1])
                                .into(mIvImage1)

                            val mIvImage2 = holder.getView<ImageView>(R.id.mIvImage2)
                            Glide.with(context).load(item.picurllist!![2])
                                .into(mIvImage2)

                            val mIvImage3 = holder.getView<ImageView>(R.id.mIvImage3)
                            Glide.with(context).load(item.picurllist!![3])
                                .into(mIvImage3)

                            if (item.picurllist!!.size > 4) {
                                //数量大于4 则显示数量 数量默认显示为4
                                mTvImage3.visibility = View.VISIBLE
                                // Counts the pictures beyond the four shown, e.g. a list of 6 URLs
                                // gives "+2"; a list of exactly 4 leaves the badge hidden.
                                mTvImage3.text = "+${(item.picurllist!!.size - 4)}"
                            }
                        }
                    }

                })
            .onItemViewType { position, list ->
                when (list[position].picurllist) {
                    // A post without a picture list uses the single-image layout, where
                    // setItemData hides the image card.
                    null -> {
                        ONE_IMAGE
                    }
                    else -> {
                        // Sizes 0 and 1 both map to ONE_IMAGE, 2 and 3 get their own layouts, and
                        // any size of 4 or more shares FOUR_IMAGE with an overflow count.
                        when (list[position].picurllist!!.size) {
                            0, 1 -> {
                                ONE_IMAGE
                            }
                            2 -> {
                                TWO_IMAGE
                            }
                            3 -> {
                                THREE_IMAGE
                            }
                            else -> {
                                FOUR_IMAGE
                            }
                        }
                    }
                }
            }
    }

    /**
     * Fills the views shared by all four layouts, so every layout must contain each id fetched
     * here. Every conditional sets both states because holders are reused across posts.
     */
    private fun setItemData(holder: QuickViewHolder, position: Int, item: RecommendedEntity?) {
        if (item != null) {
            val mTvLike = holder.getView<TextView>(R.id.mTvLike)
            val mTvContent = holder.getView<TextView>(R.id.mTvContent)
            mTvContent.text = item.bottlecontent
            val mTvName = holder.getView<TextView>(R.id.mTvName)
            mTvName.text = item.bottleusernickname
            val mTvTime = holder.getView<TextView>(R.id.mTvTime)
            // createtime is held as text and converted to Long before formatting; a non-numeric
            // value throws NumberFormatException here.
            mTvTime.text = getFriendlyTimeSpanByNow(item.createtime.toLong())

            val mIvImage = holder.getView<ImageView>(R.id.mIvImage)
            val mIvLike = holder.getView<ImageView>(R.id.mIvLike)
            val mCvImage = holder.getView<CardView>(R.id.mCvImage)
            val mIvHeader = holder.getView<ImageView>(R.id.mIvHeader)
            val mTvType = holder.getView<TextView>(R.id.mTvType)
            val mTvReply = holder.getView<TextView>(R.id.mTvReply)

            val mLlPrivate = holder.getView<LinearLayout>(R.id.mLlPrivate)
            val mIvPrivate = holder.getView<ImageView>(R.id.mIvPrivate)
            val mTvPrivate = holder.getView<TextView>(R.id.mTvPrivate)

            //加载头像
            getRoundImage(context, item.bottleuserheadimageurl, mIvHeader)

            // The private-chat entry appears only on other users' posts, and only when
            // hasShowPrivate is set.
            if (item.bottleuserid != MyApplication.userId && item.hasShowPrivate) {
                mLlPrivate.visibility = View.VISIBLE
            } else {
                mLlPrivate.visibility = View.GONE
            }

            // bottleuseractive is a string flag; only the exact text "true" selects the yellow
            // icon and primary colour.
            if (item.bottleuseractive == "true") {
                mIvPrivate.setImageResource(R.drawable.ic_private_chat_yellow)
                mTvPrivate.setTextColor(context.getColor(R.color.colorPrimary))
            } else {
                mIvPrivate.setImageResource(R.drawable.ic_private_chat)
                mTvPrivate.setTextColor(context.getColor(R.color.white))
            }

            // A zero or negative count falls back to a text label instead of showing a number;
            // likecount below follows the same rule.
            if (item.replycount <= 0) {
                mTvReply.text = "评论"
            } else {
                mTvReply.text = item.replycount.toString()
            }

            if (item.likecount <= 0) {
                mTvLike.text = "喜欢"
            } else {
                mTvLike.text = item.likecount.toString()
            }

            // ilike is compared as text, so any value other than "true" (including null) shows the
            // unliked red-free style.
            if (item.ilike == "true") {
                mTvLike.setTextColor(Color.parseColor("#f43232"))
                mIvLike.setImageResource(R.drawable.ic_red_like)
            } else {
                mTvLike.setTextColor(Color.parseColor("#ffffff"))
                mIvLike.setImageResource(R.drawable.ic_black_like)
            }

            // The visibility label is shown only on the current user's own posts; its text is
            // still set below for every post.
            if (item.bottleuserid == MyApplication.userId) {
                mTvType.visibility = View.VISIBLE
            } else {
                mTvType.visibility = View.GONE
            }

            // othercansee 1 and 2 have their own labels, and every other value, including 0, is
            // treated as public.
            when (item.othercansee) {
                1 -> {
                    //只有我自己能看到
                    mTvType.text = "私密"
                }
                2 -> {
                    mTvType.text = "部分"
                }
                //所有人都能看到
                else -> {
                    mTvType.text = "公开"
                }
            }

            // The first picture always goes into the large card, whatever the layout; the extra
            // slots in the multi-image layouts start at index 1.
            if (item.picurllist == null || item.picurllist?.size == 0) {
                mCvImage.visibility = View.GONE
            } else {
                mCvImage.visibility = View.VISIBLE
                Glide.with(context).load(item.picurllist!![0]).into(mIvImage)
            }
        }
    }
}
