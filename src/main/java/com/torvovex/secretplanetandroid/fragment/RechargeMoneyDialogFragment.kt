/*
 * Shows a recharge dialog that loads price options from RechargeMoneyModel, lets the user pick one
 * option in a grid and choose Alipay or WeChat, then starts that payment and refreshes the coin
 * count. convertView binds the views and then calls initView, initData and initListener. The model
 * reports back through getPayInfoListSuccess, payDuckCoinSuccess and getPayResultSuccess.
 * payDuckCoinSuccess keeps the order id in mOrderId, and each successful payment callback hands
 * that id to getPayResult. One shared instance lives in the companion object, and a changed coin
 * count goes out through OnChangeMoneyListener.
 */
package com.torvovex.secretplanetandroid.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.activity.WebActivity
import com.torvovex.secretplanetandroid.adapter.RechargeMoneyRecyclerAdapter
import com.torvovex.secretplanetandroid.entity.PayDuckCoinEntity
import com.torvovex.secretplanetandroid.entity.PayResultEntity
import com.torvovex.secretplanetandroid.entity.RechargeMoneyEntity
import com.torvovex.secretplanetandroid.model.RechargeMoneyModel
import com.torvovex.secretplanetandroid.service.IRechargeMoneyView
import com.torvovex.secretplanetandroid.view.BaseDialog
import com.torvovex.secretplanetandroid.view.ViewHolder
import com.torvovex.secretplanetandroid.wxapi.PayResult
import com.torvovex.secretplanetandroid.wxapi.WXPayManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq

class RechargeMoneyDialogFragment : BaseDialog(), View.OnClickListener, IRechargeMoneyView {
    /**
     *
     * 充值界面
     *
     */

    private val viewModel = RechargeMoneyModel(this)
    private lateinit var mTvFeedBack: TextView
    private lateinit var mTvMoneyCount: TextView
    private lateinit var mLlRechargeMoney: LinearLayout
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mTvNowPay: TextView

    private lateinit var mTvRechargeAgreement: TextView
    private lateinit var mLlAliPay: LinearLayout
    private lateinit var mLlWeChat: LinearLayout
    private lateinit var mIvSelectAliPay: ImageView
    private lateinit var mIvSelectWeChat: ImageView
    private lateinit var mIvUnSelectAliPay: ImageView
    private lateinit var mIvUnSelectWeChat: ImageView

    /**
     * Views are bound only when holder is non-null; otherwise every lateinit view stays unassigned
     * and none of the init steps run.
     */
    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        if (null != holder) {
            mTvFeedBack = holder.getView<TextView>(R.id.mTvFeedBack)
            mTvMoneyCount = holder.getView<TextView>(R.id.mTvMoneyCount)
            mLlRechargeMoney = holder.getView<LinearLayout>(R.id.mLlRechargeMoney)
            mRecyclerView = holder.getView<RecyclerView>(R.id.mRecyclerView)
            mTvNowPay = holder.getView<TextView>(R.id.mTvNowPay)
            mTvRechargeAgreement = holder.getView<TextView>(R.id.mTvRechargeAgreement)
            mLlAliPay = holder.getView<LinearLayout>(R.id.mLlAliPay)
            mLlWeChat = holder.getView<LinearLayout>(R.id.mLlWeChat)
            mIvSelectAliPay = holder.getView<ImageView>(R.id.mIvSelectAliPay)
            mIvSelectWeChat = holder.getView<ImageView>(R.id.mIvSelectWeChat)
            mIvUnSelectAliPay = holder.getView<ImageView>(R.id.mIvUnSelectAliPay)
            mIvUnSelectWeChat = holder.getView<ImageView>(R.id.mIvUnSelectWeChat)

            // Order matters: initView creates mAdapter, which initListener attaches to, and the
            // list result from initData writes to mTvNowPay and notifies mAdapter.
            initView()

            initData()

            initListener()
        }
    }

    /**
     * Either "alipay" or "weixin"; it is sent to payDuckCoin and picks which SDK
     * payDuckCoinSuccess calls.
     */
    private var mPayType: String = "alipay"
    private val SDK_PAY_FLAG = 1
    /**
     * Set from outtradeno in payDuckCoinSuccess, read by the getPayResult calls, and reset to
     * empty after any WeChat result or a non-success Alipay result.
     */
    private var mOrderId = ""
    // 接收支付宝支付线程发回的支付结果
    private val mHandler: Handler = object : Handler() {
        // The no-argument Handler binds to the looper of the thread that creates the fragment, so
        // results from the Alipay worker thread are handled there; msg.obj is the map returned by
        // payV2.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    @Suppress("UNCHECKED_CAST")
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    // If getResultStatus gives null, resultStatus is null, equals returns false
                    // and the failure branch runs.
                    val resultStatus = payResult.getResultStatus()?.toString()
                    // resultStatus 为9000则代表支付成功
                    if (resultStatus.equals("9000")) {
                        viewModel.getPayResult(mOrderId)
                    } else {
                        // Cleared so a failed order id is not queried later.
                        mOrderId = ""
                        ToastUtils.showLong(payResult.getMemo().toString())
                    }
                }
            }
        }
    }

    /**
     * The adapter gets this same list object, so changes here show up after a notify call.
     */
    private val mDataList: ArrayList<RechargeMoneyEntity> = ArrayList<RechargeMoneyEntity>()

    private fun initData() {
        viewModel.getPayInfoList()
    }

    /**
     * Keeps one item selected, and the first item starts selected. A null or empty list leaves the
     * old items and the pay label as they were. Example: if the first price is 600, the label
     * reads "立即支付 ¥6", because the price is divided by 100.
     */
    override fun getPayInfoListSuccess(t: RechargeMoneyEntity) {
        val payInfoList = t.payinfolist
        if (null != payInfoList && payInfoList.size > 0) {
            mDataList.clear()
            mDataList.addAll(payInfoList)
            mDataList[0].hasSelect = true
            mTvNowPay.text = "立即支付 ¥" + mDataList[0].price / 100
            mAdapter.notifyDataSetChanged()
        }
    }

    private lateinit var mAdapter: RechargeMoneyRecyclerAdapter
    /**
     * Whenever the view is built, the pay type goes back to Alipay and the icons are set to match.
     * The money argument defaults to 0 when it is absent.
     */
    private fun initView() {
        arguments?.let {
            mTvMoneyCount.text = "${it.getInt("money", 0)}"
        }

        mTvFeedBack.text = "须知&反馈"
        mPayType = "alipay"
        mIvSelectAliPay.visibility = View.VISIBLE
        mIvUnSelectAliPay.setImageResource(R.drawable.shape_answer_question_unselect)
        mIvSelectWeChat.visibility = View.GONE
        mIvUnSelectWeChat.setImageResource(R.drawable.shape_answer_question_unselect_black)

        // Options are laid out three per row.
        mRecyclerView.layoutManager = GridLayoutManager(context, 3)
        mAdapter = RechargeMoneyRecyclerAdapter(mDataList)
        mRecyclerView.adapter = mAdapter
    }

    private fun initListener() {
        mTvFeedBack.setOnClickListener(this)
        mLlAliPay.setOnClickListener(this)
        mLlWeChat.setOnClickListener(this)
        mTvNowPay.setOnClickListener(this)
        mLlRechargeMoney.setOnClickListener(this)
        mTvRechargeAgreement.setOnClickListener(this)
        // Tapping the item that is already selected does nothing. Otherwise the first selected
        // item is cleared and the tapped item is marked. R.id.mFlRoot is passed as a payload so
        // only those two rows are partly rebound. The label then shows the new price divided by
        // 100.
        mAdapter.addOnItemChildClickListener(R.id.mLlRoot) { _, _, position ->
            if (mDataList[position].hasSelect) return@addOnItemChildClickListener

            for (i in 0 until mDataList.size) {
                if (mDataList[i].hasSelect) {
                    mDataList[i].hasSelect = false
                    mAdapter.notifyItemChanged(i, R.id.mFlRoot)
                    break
                }
            }
            mTvNowPay.text = "立即支付 ¥" + mDataList[position].price / 100
            mDataList[position].hasSelect = true
            mAdapter.notifyItemChanged(position, R.id.mFlRoot)
        }
        // The listener is registered under RECHARGE_MONEY and removed in onDismiss, so WeChat
        // results reach this dialog only while it is showing.
        WXPayManager.registerListener(
            WXPayManager.ViewType.RECHARGE_MONEY,
            object : WXPayManager.WXPayResultListener {
                // mOrderId is passed to getPayResult before the reset below, so the query uses the
                // current order. Error codes not matched here show nothing, but the order id is
                // still cleared.
                override fun onResult(errorCode: Int) {
                    when (errorCode) {
                        BaseResp.ErrCode.ERR_OK -> {
                            viewModel.getPayResult(mOrderId)
                        }
                        BaseResp.ErrCode.ERR_USER_CANCEL -> {
                            ToastUtils.showShort("支付取消")
                        }
                        BaseResp.ErrCode.ERR_COMM -> {
                            ToastUtils.showShort("支付失败")
                        }
                    }
                    mOrderId = ""
                }
            })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Matches the registerListener call in initListener.
        WXPayManager.unregisterListener(WXPayManager.ViewType.RECHARGE_MONEY)
    }

    /**
     * Only an "ok" result updates the shown count and notifies the listener, passing the shared
     * instance.
     */
    override fun getPayResultSuccess(t: PayResultEntity) {
        if (t.ret == "ok") {
            mTvMoneyCount.text = t.coincount
            mListener?.onChangeMoney(instance, t.coincount)
        }
    }

    /**
     * Branches on the current mPayType. A non-"ok" response only shows its error text.
     */
    override fun payDuckCoinSuccess(t: PayDuckCoinEntity) {
        if (t.ret == "ok") {
            if (mPayType == "alipay") {
                mOrderId = t.outtradeno
                // 必须异步调用
                val payRunnable = Runnable {
                    // payV2 blocks until the payment UI finishes, so it runs on the new thread.
                    // Its result map goes back through mHandler under SDK_PAY_FLAG.
                    val alipay = PayTask(activity)
                    val result: Map<String, String> = alipay.payV2(t.requeststr, false)
                    Log.i("msp", result.toString())
                    val msg: Message = Message()
                    msg.what = SDK_PAY_FLAG
                    msg.obj = result
                    mHandler.sendMessage(msg)
                }

                val payThread = Thread(payRunnable)
                payThread.start()
            } else {
                // Returning here skips setting mOrderId, so no order is kept when WeChat is not
                // installed.
                if (!MyApplication.mWxAPI.isWXAppInstalled) {
                    ToastUtils.showShort("未安装微信APP")
                    return
                }
                val req = PayReq()
                // The app id from the server overwrites the app-wide MyApplication.WXAPI_APPID
                // before it is used in the request.
                MyApplication.WXAPI_APPID = t.appid
                req.appId = MyApplication.WXAPI_APPID
                req.partnerId = t.mchid
                req.prepayId = t.prepayid
                // This is the fixed package value the WeChat SDK expects for app payments; every
                // other request field comes from the server response.
                req.packageValue = "Sign=WXPay"
                req.nonceStr = t.noncestr
                req.timeStamp = t.timestamp
                req.sign = t.sign
                mOrderId = t.outtradeno
                // The result comes back asynchronously through the WXPayManager listener
                // registered in initListener.
                MyApplication.mWxAPI.sendReq(req)
            }
        } else {
            ToastUtils.showShort(t.error)
        }
    }

    private var mListener: OnChangeMoneyListener? = null

    /**
     * Returns the shared instance so calls can be chained after getInstance.
     */
    fun setOnChangeMoneyListener(listener: OnChangeMoneyListener): RechargeMoneyDialogFragment {
        this.mListener = listener
        return instance;
    }

    companion object {
        /**
         * The instance is created lazily, once, under a lock. Every caller gets the same fragment,
         * so its fields and listener carry over between showings.
         */
        val instance: RechargeMoneyDialogFragment by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RechargeMoneyDialogFragment()
        }

        /**
         * Replaces the arguments on each call, so the count shown comes from the most recent call.
         * Example: getInstance(30) shows 30 until the model reports a new coin count.
         */
        fun getInstance(money: Int = 0): RechargeMoneyDialogFragment {
            val bundle = Bundle()
            bundle.putInt("money", money)
            instance.arguments = bundle
            return instance
        }
    }

    override fun setUpLayoutId(): Int = R.layout.dialog_fragment_recharge_money

    /**
     * Dispatches clicks by view id. Three of the ids open WebActivity with a title and a page URL,
     * and the two payment rows switch the payment method.
     */
    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.mTvFeedBack -> {
                    val intent = Intent(context, WebActivity::class.java)
                    intent.putExtra("title", "须知&反馈")
                    intent.putExtra(
                        "url",
                        "https://web.example/protocol/known.html"
                    )
                    startActivity(intent)
                }
                R.id.mLlRechargeMoney -> {
                    val intent = Intent(context, WebActivity::class.java)
                    intent.putExtra("title", "常见问题")
                    intent.putExtra(
                        "url",
                        "https://web.example/protocol/question.html"
                    )
                    startActivity(intent)
                }
                // Selects Alipay by showing its check icon and swapping the two ring drawables;
                // the WeChat branch below does the mirror image.
                R.id.mLlAliPay -> {
                    mPayType = "alipay"
                    mIvSelectAliPay.visibility = View.VISIBLE
                    mIvSelectWeChat.visibility = View.GONE
                    mIvUnSelectAliPay.setImageResource(R.drawable.shape_answer_question_unselect)
                    mIvUnSelectWeChat.setImageResource(R.drawable.shape_answer_question_unselect_black)
                }
                R.id.mLlWeChat -> {
                    mPayType = "weixin"
                    mIvSelectAliPay.visibility = View.GONE
                    mIvSelectWeChat.visibility = View.VISIBLE
                    mIvUnSelectAliPay.setImageResource(R.drawable.shape_answer_question_unselect_black)
                    mIvUnSelectWeChat.setImageResource(R.drawable.shape_answer_question_unselect)
                }
                R.id.mTvNowPay -> {
                    // Pays for the first selected option. With an empty list nothing is selected
                    // and no request is sent.
                    for (i in 0 until mDataList.size) {
                        if (mDataList[i].hasSelect) {
                            viewModel.payDuckCoin(mPayType, mDataList[i].id)
                            break
                        }
                    }
                }
                R.id.mTvRechargeAgreement -> {
                    val intent = Intent(context, WebActivity::class.java)
                    intent.putExtra("title", "用户充值协议")
                    intent.putExtra(
                        "url",
                        "https://web.example/protocol/recharge.html"
                    )
                    startActivity(intent)
                }

            }
        }
    }


}
