/*
 * Shows a VIP purchase dialog where the user picks one recharge option and a payment method, then
 * hands both choices to a registered listener. Callers go through the shared singleton:
 * getInstance packs the option list and expiry time into arguments, setOnClickListener attaches
 * the callback, and convertView later unpacks the arguments, binds views and applies default
 * selections. Afterwards, list taps update mPayId and the Alipay/WeChat rows update mPayType, so
 * the buy click always reports the latest choices. Item selection lives in each entity's hasSelect
 * flag, which the adapter reads on refresh.
 */
package com.torvovex.secretplanetandroid.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.activity.WebActivity
import com.torvovex.secretplanetandroid.adapter.BuyVIPRecyclerAdapter
import com.torvovex.secretplanetandroid.entity.RechargeMoneyEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.view.BaseDialog
import com.torvovex.secretplanetandroid.view.ViewHolder
import com.google.android.material.card.MaterialCardView
import kotlin.LazyThreadSafetyMode
import kotlin.text.toLongOrNull

/**
 * 购买VIP弹窗
 */
class BuyVIPDialogFragment : BaseDialog(), View.OnClickListener {

    /* 适配器 */
    private lateinit var mAdapter: BuyVIPRecyclerAdapter
    /* 数据列表 */
    private val mDataList = ArrayList<RechargeMoneyEntity>()

    /* 控件 */
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mTvHint: TextView
    private lateinit var mTvTime: TextView
    private lateinit var mTvWeb: TextView
    private lateinit var mMcBuy: MaterialCardView
    private lateinit var mLlAliPay: LinearLayout
    private lateinit var mLlWeChat: LinearLayout
    /**
     * For each payment method, the Select image is shown or hidden and the UnSelect image swaps
     * between two drawables, so both must change together to show which method is active.
     */
    private lateinit var mIvSelectAliPay: ImageView
    private lateinit var mIvSelectWeChat: ImageView
    private lateinit var mIvUnSelectAliPay: ImageView
    private lateinit var mIvUnSelectWeChat: ImageView

    /* 监听 */
    private var mOnClickListener: OnClickListener? = null

    /* 支付类型 */
    private var mPayType = "alipay"
    /* 支付ID */
    private var mPayId = ""
    /* 时间 */
    private var mTime = ""

    /** 点击接口 */
    interface OnClickListener {

        /** 点击 */
        fun onClick(payType: String, payId: String, dialogFragment: BuyVIPDialogFragment) {

        }

    }

    /** 单例 */
    companion object {

        /* 获取实例 */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BuyVIPDialogFragment() }

        /**
         * Returns the one lazily created instance, replacing its arguments on each call. The list
         * is wrapped in a RechargeMoneyEntity so it can travel in the Bundle as a single
         * Serializable.
         */
        fun getInstance(list: ArrayList<RechargeMoneyEntity>, time: String): BuyVIPDialogFragment {
            val bundle = Bundle()
            bundle.putString("time", time)
            val rechargeMoneyEntity = RechargeMoneyEntity()
            rechargeMoneyEntity.payinfolist = list
            bundle.putSerializable("entity", rechargeMoneyEntity)
            instance.arguments = bundle
            return instance
        }

    }

    /** 初始化视图 */
    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        /* 赋值 */
        arguments?.let {
            // API 33 and up use the typed getSerializable, which may return null and is handled by
            // the let below; older versions use the untyped call with a cast.
            val rechargeMoneyEntity = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getSerializable("entity", RechargeMoneyEntity::class.java)
            } else {
                it.getSerializable("entity") as RechargeMoneyEntity
            }

            mTime = it.getString("time").getNotEmptyString()
            rechargeMoneyEntity?.let {
                it.payinfolist?.let {
                    // Cleared first because the singleton keeps mDataList between shows; without
                    // this, options from an earlier show would be duplicated.
                    mDataList.clear()
                    mDataList.addAll(it)
                }
            }
        }

        /* 初始化 */
        holder?.let {
            mRecyclerView = it.getView(R.id.mRecyclerView)

            mTvHint = it.getView(R.id.mTvHint)
            mTvTime = it.getView(R.id.mTvTime)
            mTvWeb = it.getView(R.id.mTvWeb)

            mMcBuy = it.getView(R.id.mMcBuy)

            mLlAliPay = it.getView(R.id.mLlAliPay)
            mLlWeChat = it.getView(R.id.mLlWeChat)
            mIvSelectAliPay = it.getView(R.id.mIvSelectAliPay)
            mIvSelectWeChat = it.getView(R.id.mIvSelectWeChat)
            mIvUnSelectAliPay = it.getView(R.id.mIvUnSelectAliPay)
            mIvUnSelectWeChat = it.getView(R.id.mIvUnSelectWeChat)

            /* 设置何时到期 */
            if (MyApplication.mIsVIP == 0) {
                mTvTime.visibility = View.GONE
            } else {
                mTvTime.visibility = View.VISIBLE
                mTvTime.text = "有效期至：${TimeUtils.millis2String(mTime.toLongOrNull() ?: 0L)}"
            }

            /* 默认选中第一项和支付宝 */
            for (item in mDataList) {
                // Precondition: the list must hold at least one entry, since index 0 is read
                // unconditionally. Every flag is reset so that only the first option is marked,
                // and the Alipay indicators are set to match mPayType.
                item.hasSelect = false
            }
            mDataList[0].hasSelect = true
            mPayId = mDataList[0].applefeeid
            mPayType = "alipay"
            mIvSelectAliPay.visibility = View.VISIBLE
            mIvUnSelectAliPay.setImageResource(R.drawable.shape_answer_question_unselect)
            mIvSelectWeChat.visibility = View.GONE
            mIvUnSelectWeChat.setImageResource(R.drawable.shape_answer_question_unselect_black)

            /* 设置列表 */
            mRecyclerView.layoutManager = LinearLayoutManager(context)
            mAdapter = BuyVIPRecyclerAdapter(mDataList)
            mRecyclerView.adapter = mAdapter

            /* 设置监听 */
            mMcBuy.setOnClickListener(this)
            mLlAliPay.setOnClickListener(this)
            mLlWeChat.setOnClickListener(this)

            mTvWeb.setOnClickListener {
                val intent = Intent(context, WebActivity::class.java)
                intent.putExtra("title", "会员服务协议")
                intent.putExtra("url", "https://app.vendor.example/secretplanetprotocol/spvipprotocolandroid.html")
                startActivity(intent)
            }

            // Tapping the already selected item does nothing. Otherwise all flags are cleared, the
            // tapped one is marked and its applefeeid becomes mPayId, and the whole list is
            // redrawn so the old selection's row also updates.
            mAdapter.setOnItemClickListener { _, _, position ->
                /* 选择选中 */
                if (mDataList[position].hasSelect) {
                } else {
                    for (item in mDataList) {
                        item.hasSelect = false
                    }
                    mDataList[position].hasSelect = true
                    mPayId = mDataList[position].applefeeid
                    mAdapter.notifyDataSetChanged()
                }
            }

        }
    }

    /** 监听 */
    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                /* 支付宝 */
                R.id.mLlAliPay -> {
                    // Each branch sets mPayType and flips both pairs of indicator views, keeping
                    // exactly one method shown as selected.
                    mPayType = "alipay"
                    mIvSelectAliPay.visibility = View.VISIBLE
                    mIvSelectWeChat.visibility = View.GONE
                    mIvUnSelectAliPay.setImageResource(R.drawable.shape_answer_question_unselect)
                    mIvUnSelectWeChat.setImageResource(R.drawable.shape_answer_question_unselect_black)
                }
                /* 微信 */
                R.id.mLlWeChat -> {
                    mPayType = "weixin"
                    mIvSelectAliPay.visibility = View.GONE
                    mIvSelectWeChat.visibility = View.VISIBLE
                    mIvUnSelectAliPay.setImageResource(R.drawable.shape_answer_question_unselect_black)
                    mIvUnSelectWeChat.setImageResource(R.drawable.shape_answer_question_unselect)
                }
                /* 购买 */
                R.id.mMcBuy -> {
                    // Passes the shared singleton, which is this dialog when it was obtained
                    // through getInstance, so the listener can dismiss it after starting payment.
                    mOnClickListener?.onClick(mPayType, mPayId, instance)
                }
            }
        }
    }

    /** 设置布局 */
    override fun setUpLayoutId(): Int = R.layout.dialog_fragment_buy_vip

    /** 设置点击 */
    fun setOnClickListener(listener: OnClickListener): BuyVIPDialogFragment {
        // Returns the dialog so the call can be chained after getInstance.
        mOnClickListener = listener
        return this
    }

}
