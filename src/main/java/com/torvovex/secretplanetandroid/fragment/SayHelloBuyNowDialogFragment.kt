/*
 * Shows a confirmation dialog for spending coins on a say-hello purchase. After checking the
 * user's coin balance, it either buys a package, confirms directly, or offers a top-up. A
 * companion factory fills one shared, lazily created instance with arguments, and convertView
 * reads them into fields and binds the views. A tap on the buy button starts a balance check
 * through SayHelloBuyNowModel, which reports back through the ISayHelloBuyNowView callbacks.
 * getUserInfoSuccess compares coins with the price, and for packages buySayHelloPackageSuccess
 * passes the purchase result on to the registered OnConfirmSuccessListener.
 */
package com.torvovex.secretplanetandroid.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.activity.After18Activity
import com.torvovex.secretplanetandroid.entity.BuySayHelloPackageEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.model.SayHelloBuyNowModel
import com.torvovex.secretplanetandroid.service.ISayHelloBuyNowView
import com.torvovex.secretplanetandroid.view.BaseDialog
import com.torvovex.secretplanetandroid.view.MyDialogFragment
import com.torvovex.secretplanetandroid.view.ViewHolder
import com.google.android.material.card.MaterialCardView

class SayHelloBuyNowDialogFragment : BaseDialog(), View.OnClickListener, ISayHelloBuyNowView {

    private lateinit var mIvImage: ImageView
    private lateinit var mTvBack: TextView
    private lateinit var mTvTitle: TextView
    private lateinit var mTvSubTitle: TextView
    private lateinit var mTvCoinCount: TextView
    private lateinit var mMcBuyNow: MaterialCardView

    /**
     * Filled from the arguments in convertView. mType selects the branch in getUserInfoSuccess: 1
     * buys the package mPackageId, while 2 and any other value go straight to the listener.
     */
    private var mPackageId: String = ""
    private var mTitle: String = ""
    private var mImageUrl: String = ""
    private var mTime: String = ""
    private var mCoin: Int = 0
    private var mImageId: Int = 0
    private var mType: Int = 0

    private var mListener: OnConfirmSuccessListener? = null

    /**
     * Built with this fragment as its view, so results of getUserInfo and buySayHelloPackage come
     * back through getUserInfoSuccess and buySayHelloPackageSuccess.
     */
    private val viewModel = SayHelloBuyNowModel(this)

    companion object {
        // Every getInstance call returns this one object and replaces its arguments, so a later
        // call before the dialog is shown changes what an earlier caller set up.
        val instance: SayHelloBuyNowDialogFragment by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SayHelloBuyNowDialogFragment()
        }

        fun getInstance(
            id: String,
            imageUrl: String,
            title: String,
            coin: Int
        ): SayHelloBuyNowDialogFragment {
            // Type 2 carries a remote image URL and no time, so the subtitle stays hidden and
            // Glide loads the picture.
            val args = Bundle()
            args.putString("packageId", id)
            args.putString("imageUrl", imageUrl)
            args.putString("title", title)
            args.putInt("coin", coin)
            args.putInt("type", 2)
            instance.arguments = args
            return instance
        }

        fun getInstance(
            id: String,
            imageId: Int,
            title: String,
            coin: Int,
            time: String
        ): SayHelloBuyNowDialogFragment {
            // Type 1 is the only case where the package id is later passed to buySayHelloPackage,
            // and time fills the subtitle.
            val args = Bundle()
            args.putString("packageId", id)
            args.putInt("imageId", imageId)
            args.putString("title", title)
            args.putString("time", time)
            args.putInt("coin", coin)
            args.putInt("type", 1)
            instance.arguments = args
            return instance
        }

        fun getInstance(
            imageId: Int,
            title: String,
            coin: Int
        ): SayHelloBuyNowDialogFragment {
            // Type 3 has no package id or URL, so the drawable id is shown, and a sufficient
            // balance only notifies the listener.
            val args = Bundle()
            args.putInt("imageId", imageId)
            args.putString("title", title)
            args.putInt("coin", coin)
            args.putInt("type", 3)
            instance.arguments = args
            return instance
        }
    }

    override fun setUpLayoutId() = R.layout.dialog_fragment_say_hello_buy_now

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        // Absent int keys fall back to 0, so arguments without a type end in the else branch of
        // getUserInfoSuccess.
        arguments?.let {
            mTitle = it.getString("title").getNotEmptyString()
            mPackageId = it.getString("packageId").getNotEmptyString()
            mImageUrl = it.getString("imageUrl").getNotEmptyString()
            mTime = it.getString("time").getNotEmptyString()
            mCoin = it.getInt("coin", 0)
            mImageId = it.getInt("imageId", 0)
            mType = it.getInt("type", 0)
        }
        // The lateinit views are only assigned when holder is non-null; without it, the text
        // assignments below throw UninitializedPropertyAccessException.
        holder?.let {
            mIvImage = it.getView(R.id.mIvImage) as ImageView
            mTvBack = it.getView(R.id.mTvBack) as TextView
            mTvTitle = it.getView(R.id.mTvTitle) as TextView
            mTvSubTitle = it.getView(R.id.mTvSubTitle) as TextView
            mTvCoinCount = it.getView(R.id.mTvCoinCount) as TextView
            mMcBuyNow = it.getView(R.id.mMcBuyNow) as MaterialCardView
        }

        mTvTitle.text = mTitle
        mTvCoinCount.text = mCoin.toString()

        if (mTime.isEmpty()) {
            mTvSubTitle.visibility = View.GONE
        } else {
            mTvSubTitle.visibility = View.VISIBLE
            mTvSubTitle.text = mTime
        }

        // An empty URL means a local drawable, as supplied by the type 1 and type 3 factories.
        if (mImageUrl.isEmpty()) {
            mIvImage.setImageResource(mImageId)
        } else {
            Glide.with(mIvImage)
                .load(mImageUrl)
                .into(mIvImage)
        }

        mTvBack.setOnClickListener(this)
        mMcBuyNow.setOnClickListener(this)
    }

    override fun buySayHelloPackageSuccess(t: BuySayHelloPackageEntity) {
        // Only ret equal to "ok" reaches the listener; any other value shows error as a short
        // toast, and nothing here dismisses the dialog.
        if (t.ret == "ok") {
            mListener?.onClickConfirm(this@SayHelloBuyNowDialogFragment)
        } else {
            ToastUtils.showShort(t.error.toString())
        }
    }

    override fun getUserInfoSuccess(t: UserInfoEntity) {
        // The check is inclusive: with a price of 50, a balance of 50 proceeds, while 49 opens the
        // top-up prompt.
        if (t.coincount >= mCoin) {
            when (mType) {
                1 -> {
                    //套餐
                    viewModel.buySayHelloPackage(mPackageId)
                }
                // No purchase request is made for this type; the listener is notified as soon as
                // the balance suffices.
                2 -> {
                    mListener?.onClickConfirm(
                        this@SayHelloBuyNowDialogFragment
                    )
                }
                else -> {
                    mListener?.onClickConfirm(
                        this@SayHelloBuyNowDialogFragment
                    )
                }
            }
        } else {
            MyDialogFragment.getInstance("余额不足", "取消", "去充值", "")
                .setOnReportClickListener(object : MyDialogFragment.OnReportClickListener {
                    override fun onRightClick(
                        text: String,
                        dialogFragment: MyDialogFragment
                    ) {
                        super.onRightClick(text, dialogFragment)
                        // A non-zero USER_AFTER_18 preference sends the user to After18Activity
                        // instead of the recharge dialog, and a missing key reads as 0.
                        val after18 = SPUtils.getInstance().getInt("USER_AFTER_18", 0)
                        if (after18 != 0) {
                            context?.run {
                                val intent = Intent()
                                intent.setClass(
                                    this,
                                    After18Activity::class.java
                                )
                                this@SayHelloBuyNowDialogFragment.startActivity(intent)
                            }
                        } else {
                            // The recharge sheet gets the current balance and shows at the bottom
                            // with no margin; its money-change callback does nothing.
                            val mRechargeMoneyDialogFragment =
                                RechargeMoneyDialogFragment.getInstance(t.coincount)
                                    .setOnChangeMoneyListener(object :
                                        OnChangeMoneyListener {
                                        override fun onChangeMoney(
                                            dialog: RechargeMoneyDialogFragment,
                                            money: String
                                        ) {
                                        }
                                    }).setMargin(0).setShowBottom(true)
                            mRechargeMoneyDialogFragment.show(
                                this@SayHelloBuyNowDialogFragment.parentFragmentManager
                            )
                        }
                    }
                }).setMargin(60)
                .show(parentFragmentManager)
        }
    }


    /**
     * Returns the shared instance rather than this, which is the same object when the dialog came
     * from getInstance, so calls can be chained before show.
     */
    fun setOnClickButtonListener(listener: OnConfirmSuccessListener): SayHelloBuyNowDialogFragment {
        mListener = listener
        return instance
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.mTvBack -> {
                dismiss()
            }
            R.id.mMcBuyNow -> {
                // Buying always starts with a fresh balance fetch, and the actual purchase or
                // confirmation happens later in getUserInfoSuccess.
                viewModel.getUserInfo()
            }
        }
    }
}
