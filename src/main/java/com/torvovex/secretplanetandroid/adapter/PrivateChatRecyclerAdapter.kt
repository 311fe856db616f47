/*
 * Renders a private chat as a multi-type list in which each message's itemType picks one of six
 * registered layouts and binders: text, voice, image, gift, face (expressionurl) and error. Every
 * binder except the error one ends by calling setTime. setTime aligns the row by direction, shows
 * the failed-send icon, and decides whether the timestamp is visible by comparing the message with
 * the one after it in the list. direction 1 is bound as the side marked 主动 and any other value as
 * 被动.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.constant.TimeConstants
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.PrivateChatEntity
import com.torvovex.secretplanetandroid.getFriendlyTimeSpanByNow
import com.chad.library.adapter4.BaseMultiItemAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class PrivateChatRecyclerAdapter(data: ArrayList<PrivateChatEntity>) :
    BaseMultiItemAdapter<PrivateChatEntity>(data) {

    /**
     * Item type codes. Each message's itemType must equal one of these, since onItemViewType
     * returns it unchanged and only these six are registered.
     */
    companion object {
        const val TYPE_ERROR = -1
        const val TYPE_TEXT = 1
        const val TYPE_VOICE = 2
        const val TYPE_IMAGE = 3
        const val TYPE_GIFT = 4
        const val TYPE_FACE = 5
    }

    init {
        addItemType(TYPE_TEXT, object : OnMultiItemAdapterListener<PrivateChatEntity, QuickViewHolder> {
            override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
                return QuickViewHolder(R.layout.item_activity_private_chat, parent)
            }

            override fun onBind(holder: QuickViewHolder, position: Int, item: PrivateChatEntity?) {
                val mTvText = holder.getView<TextView>(R.id.mTvText)
                item?.let {
                    // With the emoji setting on, content beginning with id=click,content= is shown
                    // without that marker, e.g. id=click,content=hi shows hi. If nothing remains
                    // after removal, the raw content is shown. replace removes every occurrence of
                    // the marker, not just the leading one.
                    if (SPUtils.getInstance().getBoolean("emoji")) {
                        if (item.content.startsWith("id=click,content=")) {
                            val showMessage = it.content.replace("id=click,content=", "")
                            if (showMessage.isNotEmpty()) {
                                mTvText.text = showMessage
                            } else {
                                mTvText.text = it.content
                            }
                        } else {
                            mTvText.text = it.content
                        }
                    } else {
                        mTvText.text = it.content
                    }
                    if (item.direction == 1) {
                        //主动
                        mTvText.setBackgroundResource(R.drawable.shape_yellow_shape)
                    } else {
                        //被动
                        mTvText.setBackgroundResource(R.drawable.shape_gray_shape)
                    }
                    // data here is the constructor parameter, not an adapter property, so
                    // setTime's neighbour lookup reads that list object and expects it to be the
                    // one being shown.
                    setTime(holder, position, it, data)
                }
            }

        }).addItemType(TYPE_VOICE, object : OnMultiItemAdapterListener<PrivateChatEntity, QuickViewHolder> {
            override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
                return QuickViewHolder(R.layout.item_activity_private_voice, parent)
            }

            override fun onBind(holder: QuickViewHolder, position: Int, item: PrivateChatEntity?) {
                val mLlRoot = holder.getView<LinearLayout>(R.id.mLlRoot)
                val mLlVoiceParent = holder.getView<LinearLayout>(R.id.mLlVoiceParent)
                val mIvAudio = holder.getView<ImageView>(R.id.mIvAudio)
                val mTvLeftVoiceLength = holder.getView<TextView>(R.id.mTvLeftVoiceLength)
                val mTvRightVoiceLength = holder.getView<TextView>(R.id.mTvRightVoiceLength)
                item?.let {
                    // An END-aligned row shows mTvLeftVoiceLength and a START-aligned row shows
                    // mTvRightVoiceLength. Each branch sets both labels, so a recycled row keeps
                    // only one visible.
                    if (item.direction == 1) {
                        //主动
                        mLlRoot.gravity = Gravity.END
                        mLlVoiceParent.gravity = Gravity.END
                        mLlVoiceParent.setVerticalGravity(Gravity.CENTER_VERTICAL)
                        mTvLeftVoiceLength.visibility = View.VISIBLE
                        mTvRightVoiceLength.visibility = View.GONE
                        mTvLeftVoiceLength.text = "${it.voicelength}''"
                        mLlVoiceParent.setBackgroundResource(R.drawable.shape_yellow_shape)
                        // The audio icon's background is swapped per side before the cast below,
                        // because the cast reads whichever drawable was just set. Both drawables
                        // must be frame animations, or the cast throws.
                        mIvAudio.setBackgroundResource(R.drawable.bg_chat_single_sender_audio)
                    } else {
                        //被动
                        mLlRoot.gravity = Gravity.START
                        mLlVoiceParent.gravity = Gravity.START
                        mLlVoiceParent.setVerticalGravity(Gravity.CENTER_VERTICAL)
                        mTvLeftVoiceLength.visibility = View.GONE
                        mTvRightVoiceLength.visibility = View.VISIBLE
                        mTvRightVoiceLength.text = "${it.voicelength}''"
                        mLlVoiceParent.setBackgroundResource(R.drawable.shape_gray_shape)
                        mIvAudio.setBackgroundResource(R.drawable.bg_chat_single_receiver_audio)
                    }
                    // startAnimator drives playback on every bind. Stopping also rewinds to frame
                    // 0, so an idle row shows the first frame rather than wherever a previous
                    // animation stopped.
                    val frameAnimation = mIvAudio.background as AnimationDrawable
                    if (it.startAnimator) {
                        frameAnimation.start()
                    } else {
                        frameAnimation.stop()
                        frameAnimation.selectDrawable(0)
                    }
                    setTime(holder, position, it, data)
                }
            }

        }).addItemType(TYPE_IMAGE, object : OnMultiItemAdapterListener<PrivateChatEntity, QuickViewHolder> {
            override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
                return QuickViewHolder(R.layout.item_activity_private_image, parent)
            }

            override fun onBind(holder: QuickViewHolder, position: Int, item: PrivateChatEntity?) {
                val mIvImage = holder.getView<ImageView>(R.id.mIvImage)
                item?.let {
                    Glide.with(context).load(it.imageurl).into(mIvImage)
                    setTime(holder, position, it, data)
                }
            }
        }).addItemType(TYPE_ERROR, object : OnMultiItemAdapterListener<PrivateChatEntity, QuickViewHolder> {
            override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
                return QuickViewHolder(R.layout.item_activity_private_message_error, parent)
            }

            override fun onBind(holder: QuickViewHolder, position: Int, item: PrivateChatEntity?) {
                val mTvError = holder.getView<TextView>(R.id.mTvError)
                item?.let {
                    // Error rows prefer content and fall back to sendError when content is null or
                    // empty. They skip setTime, so no time, alignment or error icon is set for
                    // them.
                    mTvError.text = if (it.content.isNullOrEmpty()) {
                        it.sendError
                    } else {
                        it.content
                    }
                }
            }
        }).addItemType(TYPE_GIFT, object : OnMultiItemAdapterListener<PrivateChatEntity, QuickViewHolder> {
            override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
                return QuickViewHolder(R.layout.item_activity_private_gift, parent)
            }

            override fun onBind(holder: QuickViewHolder, position: Int, item: PrivateChatEntity?) {
                val mTvContent = holder.getView<TextView>(R.id.mTvContent)
                val mTvContentSend = holder.getView<TextView>(R.id.mTvContentSend)
                val mIvGift = holder.getView<ImageView>(R.id.mIvGift)
                item?.let {
                    // direction 1 shows the text in mTvContent and any other value in
                    // mTvContentSend, and each branch hides the other view.
                    if (item.direction == 1) {
                        mTvContent.visibility = View.VISIBLE
                        mTvContentSend.visibility = View.GONE
                        mTvContent.text = item.content
                    } else {
                        mTvContentSend.visibility = View.VISIBLE
                        mTvContent.visibility = View.GONE
                        mTvContentSend.text = item.content
                    }
                    Glide.with(context).load(item.giftpic1url).into(mIvGift)
                    setTime(holder, position, it, data)
                }
            }
        }).addItemType(TYPE_FACE, object : OnMultiItemAdapterListener<PrivateChatEntity, QuickViewHolder> {
            override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
                return QuickViewHolder(R.layout.item_activity_private_message_face, parent)
            }

            override fun onBind(holder: QuickViewHolder, position: Int, item: PrivateChatEntity?) {
                val mIvImage = holder.getView<ImageView>(R.id.mIvImage)
                item?.let {
                    Glide.with(context).load(it.expressionurl).into(mIvImage)
                    setTime(holder, position, it, data)
                }
            }
        }).onItemViewType { position, list ->
            list[position].itemType
        }
    }

    /**
     * Shared by the non-error binders, so every layout they use must contain mTvTime, mLlItem and
     * mIvError. The message's createtime must parse as a Long.
     */
    private fun setTime(holder: QuickViewHolder, position: Int, item: PrivateChatEntity, data: ArrayList<PrivateChatEntity>) {
        val mTvTime = holder.getView<TextView>(R.id.mTvTime)
        val mLlItem = holder.getView<LinearLayout>(R.id.mLlItem)
        val mIvError = holder.getView<ImageView>(R.id.mIvError)
        // Any negative sendType marks a failed send and shows the error icon; zero and positive
        // values hide it.
        if (item.sendType < 0) {
            mIvError.visibility = View.VISIBLE
        } else {
            mIvError.visibility = View.GONE
        }
        if (item.direction == 1) {
            mLlItem.gravity = Gravity.END
        } else {
            mLlItem.gravity = Gravity.START
        }
        // Visibility is reset before the checks below so a reused holder never keeps a timestamp
        // from the row it showed before.
        mTvTime.visibility = View.GONE
        mTvTime.text = getFriendlyTimeSpanByNow(item.createtime.toLong())
        // The last row always shows its time. That case must be checked first, because the branch
        // below reads data[position + 1], which does not exist for the last index.
        if (position == data.size - 1) {
            //最后一条
            mTvTime.visibility = View.VISIBLE
        } else if (position >= 0) {
            //与上一条的时间差
            if (TimeUtils.getTimeSpan(item.createtime.toLong(), data[position + 1].createtime.toLong(), TimeConstants.MIN) > 3) {
                // The time shows when TimeUtils.getTimeSpan, in minutes, between this message and
                // the one at position + 1 is greater than 3, e.g. a 5-minute gap shows it and a
                // 2-minute gap hides it. The neighbour compared is the next index, not the one
                // before.
                mTvTime.visibility = View.VISIBLE
            } else {
                mTvTime.visibility = View.GONE
            }
        }
    }


}
