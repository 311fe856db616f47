/*
 * Binds the message list for bottles. Each row pairs a bottle (author avatar, name, gender icon,
 * text) with the reply from the user who picked it up (avatar, name, reply text, reply time).
 * ismybottle picks the direction: 0 labels the row as received and takes the author's gender from
 * the entity, while any other value labels it as sent and reads the shared MyApplication.gender. A
 * nonzero bottleanonymousflag hides the author. The name becomes "***", and both the author avatar
 * and the gender icon go through a Glide bitmap load that blurs and rounds them, with setPic doing
 * this for the icon.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.BottleMessageEntity
import com.torvovex.secretplanetandroid.getFriendlyTimeSpanByNow
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class BottleMessageRecyclerAdapter(data: ArrayList<BottleMessageEntity>) :
    BaseQuickAdapter<BottleMessageEntity, QuickViewHolder>(data) {
    override fun onBindViewHolder(
        holder: QuickViewHolder,
        position: Int,
        item: BottleMessageEntity?
    ) {
        item?.let {
            val mIvImage1 = holder.getView<ImageView>(R.id.mIvImage1)
            val mIvImage2 = holder.getView<ImageView>(R.id.mIvImage2)
            val mTvName = holder.getView<TextView>(R.id.mTvName)
            val mTvName2 = holder.getView<TextView>(R.id.mTvName2)
            val mTvContent = holder.getView<TextView>(R.id.mTvContent)
            val mTvContent2 = holder.getView<TextView>(R.id.mTvContent2)
            val mTvTime = holder.getView<TextView>(R.id.mTvTime)
            val mTvFrom = holder.getView<TextView>(R.id.mTvFrom)
            val mIvGender = holder.getView<ImageView>(R.id.mIvGender)
            val mCvPrivate = holder.getView<CardView>(R.id.mCvPrivate)
            // Cancels any pending Glide load on the gender icon first. Without this, a blurred
            // icon requested for the row's previous item could finish after the setImageResource
            // below and overwrite the correct icon.
            Glide.with(context).clear(mIvGender)
            if (it.ismybottle == 0) {
                mTvFrom.text = "我收到的"
                // Gender 1 gives ic_boy, and every other value gives ic_girl. The direct
                // setImageResource calls show the icon unblurred for named bottles.
                if (it.bottleusergender == 1) {
                    if (it.bottleanonymousflag != 0) {
                        setPic(R.drawable.ic_boy, mIvGender)
                    } else {
                        mIvGender.setImageResource(R.drawable.ic_boy)
                    }
                } else {
                    if (it.bottleanonymousflag != 0) {
                        setPic(R.drawable.ic_girl, mIvGender)
                    } else {
                        mIvGender.setImageResource(R.drawable.ic_girl)
                    }
                }
            } else {
                mTvFrom.text = "我寄出的"
                // When ismybottle is nonzero, the icon follows the app-wide MyApplication.gender,
                // read at bind time, rather than bottleusergender.
                if (MyApplication.gender == 1) {
                    if (it.bottleanonymousflag != 0) {
                        setPic(R.drawable.ic_boy, mIvGender)
                    } else {
                        mIvGender.setImageResource(R.drawable.ic_boy)
                    }
                } else {
                    if (it.bottleanonymousflag != 0) {
                        setPic(R.drawable.ic_girl, mIvGender)
                    } else {
                        mIvGender.setImageResource(R.drawable.ic_girl)
                    }
                }
            }
            if (it.bottleanonymousflag != 0) {
                mTvName.text = "***"
                // Gray is set first and is replaced by colorPrimary when ismybottle is nonzero. So
                // an anonymous row is gray only when ismybottle is 0, and non-anonymous rows are
                // always colorPrimary.
                mCvPrivate.setCardBackgroundColor(context.getColor(R.color.gray_99))
                if (it.ismybottle != 0) {
                    mCvPrivate.setCardBackgroundColor(context.getColor(R.color.colorPrimary))
                }
                // The avatar is first loaded as a Bitmap. fastBlur then scales it to 0.2 of its
                // size, blurs with radius 25, and the result is shown with a circle crop.
                Glide.with(context)
                    .asBitmap()
                    .load(it.bottleuserheadimageurl)
                    .into(object : CustomViewTarget<ImageView, Bitmap>(mIvImage1) {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            mIvImage1.setImageBitmap(
                                ImageUtils.toRound(ImageUtils.fastBlur(resource, 0.2f, 25f))
                            )
                        }

                        // A failed load or a cleared request leaves mIvImage1 as it is; only a
                        // successful load changes the picture.
                        override fun onLoadFailed(errorDrawable: Drawable?) {}

                        override fun onResourceCleared(placeholder: Drawable?) {}
                    })
            } else {
                mTvName.text = it.bottleusernickname
                mCvPrivate.setCardBackgroundColor(context.getColor(R.color.colorPrimary))
                Glide.with(context)
                    .load(it.bottleuserheadimageurl)
                    .apply(RequestOptions.circleCropTransform())
                    .into(mIvImage1)
            }
            // The picker's avatar is always circle-cropped and never blurred, whatever the
            // anonymity flag.
            Glide.with(context)
                .load(it.pickuserheadimageurl)
                .apply(RequestOptions.circleCropTransform())
                .into(mIvImage2)
            mTvName2.text = it.pickusernickname
            mTvContent.text = it.bottlecontent
            mTvContent2.text = it.pickcontent
            // replytime, not a creation time, dates the row. It is parsed with toLong and throws
            // NumberFormatException on non-numeric text.
            mTvTime.text = getFriendlyTimeSpanByNow(it.replytime.toLong())
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.item_fragment_bottle_message, parent)
    }

    /**
     * Loads the drawable resource id in result as a Bitmap and shows it blurred and rounded, using
     * the same fastBlur(0.2, 25) and toRound steps as the anonymous avatar. Failures and clears
     * leave view unchanged.
     */
    private fun setPic(result: Int, view: ImageView) {
        Glide.with(context)
            .asBitmap()
            .load(result)
            .into(object : CustomViewTarget<ImageView, Bitmap>(view) {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    view.setImageBitmap(
                        ImageUtils.toRound(ImageUtils.fastBlur(resource, 0.2f, 25f))
                    )
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {}

                override fun onResourceCleared(placeholder: Drawable?) {}
            })
    }
}
