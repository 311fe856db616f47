/*
 * Shows a bottom dialog for greeting a user. It loads that user's gift list and any remaining
 * say-hello allowance through SayHelloModel, shows them in a horizontal list, and lets the user
 * pick exactly one entry. The buy button then either spends the allowance or goes through a
 * buy-now dialog before calling the listener. mDataList is the one list shared with the adapter,
 * and each entry's hasSelect flag carries the selection. convertView binds the views and builds
 * the adapter before it loads data or registers listeners.
 */
package com.torvovex.secretplanetandroid.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.SayHelloRecyclerAdapter
import com.torvovex.secretplanetandroid.entity.HasPrivateTalkEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.model.SayHelloModel
import com.torvovex.secretplanetandroid.service.ISayHelloView
import com.torvovex.secretplanetandroid.view.BaseDialog
import com.torvovex.secretplanetandroid.view.ViewHolder
import com.google.android.material.card.MaterialCardView

/**
 * 打招呼
 */
class SayHelloDialogFragment : BaseDialog(), ISayHelloView, View.OnClickListener {

    private lateinit var mUserId: String
    private lateinit var mAdapter: SayHelloRecyclerAdapter
    private lateinit var mTvLookPic: TextView
    private lateinit var mTvNotChat: TextView
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mLlSayHello: LinearLayout
    private lateinit var mTvSayHelloTime: TextView
    private lateinit var mLlMoreSayHello: LinearLayout
    private lateinit var mMcBuy: MaterialCardView
    private lateinit var mTvBuy: TextView
    private lateinit var mIvCoin: ImageView
    private lateinit var mTvCoinCount: TextView
    private var mListener: OnClickButtonListener? = null
    /**
     * Built when the fields are set up, with this fragment as its view, so hasPrivateTalk results
     * come back through hasPrivateTalkSuccess.
     */
    private val viewModel: SayHelloModel = SayHelloModel(this)
    /**
     * initView hands this same list to the adapter, so every change made here only shows after a
     * matching notify call.
     */
    private val mDataList = arrayListOf<HasPrivateTalkEntity>()

    companion object {
        // Creates one fragment instance on first access, under a lock, and every getInstance call
        // returns it.
        private val instanceLazy: SayHelloDialogFragment by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SayHelloDialogFragment()
        }

        fun getInstance(): SayHelloDialogFragment {
            return instanceLazy
        }

        // Replaces the arguments of the shared instance on each call, and convertView reads userId
        // from them later.
        fun getInstance(userId: String): SayHelloDialogFragment {
            val bundle = Bundle()
            bundle.putString("userId", userId)
            getInstance().arguments = bundle
            return getInstance()
        }
    }

    /**
     * Returns the shared instance rather than this, so calls can be chained after getInstance.
     */
    fun setOnClickButtonListener(listener: OnClickButtonListener): SayHelloDialogFragment {
        mListener = listener
        return getInstance()
    }

    /**
     * Reads arguments first so mUserId is set before initData uses it. initView must run before
     * initListener, because initListener registers on mAdapter.
     */
    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        arguments?.apply {
            mUserId = getString("userId").getNotEmptyString()
        }
        holder?.apply {
            mTvLookPic = getView(R.id.mTvLookPic)
            mTvNotChat = getView(R.id.mTvNotChat)
            mRecyclerView = getView(R.id.mRecyclerView)
            mLlSayHello = getView(R.id.mLlSayHello)
            mTvSayHelloTime = getView(R.id.mTvSayHelloTime)
            mLlMoreSayHello = getView(R.id.mLlMoreSayHello)
            mMcBuy = getView(R.id.mMcBuy)
            mTvBuy = getView(R.id.mTvBuy)
            mIvCoin = getView(R.id.mIvCoin)
            mTvCoinCount = getView(R.id.mTvCoinCount)
        }
        initView()
        initData()
        initListener()
    }

    private fun initListener() {
        mTvNotChat.setOnClickListener(this)
        mLlMoreSayHello.setOnClickListener(this)
        mMcBuy.setOnClickListener(this)
        // Handles three cases. An item with buyflag 0 only shows a toast, a tap on the selected
        // item does nothing, and any other item takes over the selection and restyles the buy
        // button.
        mAdapter.addOnItemChildClickListener(R.id.mLlRoot) { adapter, view, position ->
            when {
                mDataList[position].buyflag == 0 -> {
                    ToastUtils.showShort("这个礼物TA收到很多了，换个礼物试试吧!")
                }
                mDataList[position].hasSelect -> {
                }
                else -> {
                    // Deselect the previously selected item
                    for (i in 0 until mDataList.size) {
                        if (mDataList[i].hasSelect) {
                            mDataList[i].hasSelect = false
                            // Passes R.id.mFlRoot as the payload so the adapter can rebind only
                            // that part of the row.
                            mAdapter.notifyItemChanged(i, R.id.mFlRoot)
                            break
                        }
                    }
                    // The allowance entry hides the coin cost and shows the blue allowance label.
                    // A gift shows its own price instead: giftcoincount 30 puts "30" next to the
                    // coin icon.
                    if (mDataList[position].sayHello) {
                        mIvCoin.visibility = View.GONE
                        mTvCoinCount.visibility = View.GONE
                        mTvBuy.text = "使用打招呼权益"
                        mMcBuy.setCardBackgroundColor(resources.getColor(R.color.blue))
                    } else {
                        mIvCoin.visibility = View.VISIBLE
                        mTvCoinCount.visibility = View.VISIBLE
                        mTvBuy.text = "送礼物开聊"
                        mMcBuy.setCardBackgroundColor(resources.getColor(R.color.colorPrimary))
                        mTvCoinCount.text = mDataList[position].giftcoincount.toString()
                    }
                    mDataList[position].hasSelect = true
                    mAdapter.notifyItemChanged(position, R.id.mFlRoot)
                }
            }
        }
    }

    private fun initData() {
        viewModel.hasPrivateTalk(mUserId)
    }

    private fun initView() {
        mRecyclerView.layoutManager = LinearLayoutManager(mRecyclerView.context, RecyclerView.HORIZONTAL, false)
        mAdapter = SayHelloRecyclerAdapter(mDataList)
        mRecyclerView.adapter = mAdapter
    }

    override fun hasPrivateTalkSuccess(t: HasPrivateTalkEntity) {
        // Nothing changes unless ret is "ok" and status is 3.
        if ("ok" == t.ret && t.status == 3) {
            t.giftlist?.apply {
                // An empty or null gift list leaves the earlier list as it was.
                if (size > 0) {
                    mDataList.clear()
                    mDataList.addAll(this)
                    // Preselect the first purchasable gift
                    for (i in 0 until mDataList.size) {
                        if (mDataList[i].buyflag == 1) {
                            mDataList[i].hasSelect = true
                            // Sets only the coin count. The button label and colour keep their
                            // layout defaults until the user picks something.
                            mTvCoinCount.text = mDataList[i].giftcoincount.toString()
                            break
                        }
                    }
                    mTvLookPic.text = t.gifttitle
                    mAdapter.notifyDataSetChanged()
                }
            }
            // A remaining say-hello allowance adds a synthetic entry at index 0. It starts
            // selected and every gift is unselected, so the button uses the allowance by
            // default.
            if (t.sayhelloremaintimes > 0) {
                val entity = HasPrivateTalkEntity()
                entity.hasSelect = true
                entity.sayHello = true
                entity.buyflag = 1
                entity.sayHelloCount = t.sayhelloremaintimes
                mDataList.forEach { it.hasSelect = false }
                // Inserting at index 0 moves every gift one position later, so positions in the
                // click handlers count the allowance entry.
                mDataList.add(0, entity)
                mAdapter.notifyDataSetChanged()
                mLlMoreSayHello.visibility = View.GONE
                mLlSayHello.visibility = View.VISIBLE
                mIvCoin.visibility = View.GONE
                mTvCoinCount.visibility = View.GONE
                // Treats the expiry as epoch milliseconds. A value that does not parse becomes 0,
                // which formats as the epoch start.
                mTvSayHelloTime.text = TimeUtils.millis2String(t.sayhelloexpiretime.toLongOrNull()
                        ?: 0L, "yyyy.MM.dd HH:mm:ss")
                mTvBuy.text = "使用打招呼权益"
                mMcBuy.setCardBackgroundColor(resources.getColor(R.color.blue))
            }
        }
    }

    override fun onClick(v: View?) {
        v?.apply {
            when (id) {
                R.id.mTvNotChat -> {
                    mListener?.onClickNotChat(this@SayHelloDialogFragment)
                }
                R.id.mLlMoreSayHello -> {
                    SayHelloMoreDialogFragment.getInstance(mUserId)
                            .setOnClickButtonListener(object : OnConfirmListener {
                                override fun onClickConfirm(dialog: SayHelloMoreDialogFragment) {
                                    dialog.dismiss()
                                    // Reloads after the more-allowance dialog is confirmed, so the
                                    // list and button show the new allowance.
                                    viewModel.hasPrivateTalk(mUserId)
                                }
                            })
                            .setMargin(0)
                            .setDimAmout(0.8f)
                            .setShowBottom(true)
                            .show(parentFragmentManager)
                }
                R.id.mMcBuy -> {
                    // With nothing loaded there is nothing to send.
                    if (mDataList.isEmpty()) return
                    // Falls back to index 0 when no entry is selected.
                    var position = 0
                    for (i in 0 until mDataList.size) {
                        if (mDataList[i].hasSelect) {
                            position = i
                            break
                        }
                    }
                    if (mDataList[position].sayHello) {
                        // Mode 2 spends the allowance, with empty gift id and picture fields and a
                        // fixed gift label.
                        mListener?.onSendGiftClick(mUserId, 2, "", this@SayHelloDialogFragment, "", "礼物", "")
                    } else {
                        // A paid gift first opens the buy-now dialog with its id, picture, name
                        // and price. The listener is called only after that dialog confirms.
                        SayHelloBuyNowDialogFragment.getInstance(mDataList[position].giftid,
                                mDataList[position].giftpic1url, mDataList[position].giftname, mDataList[position].giftcoincount)
                                .setOnClickButtonListener(object : OnConfirmSuccessListener {
                                    override fun onClickConfirm(dialog: SayHelloBuyNowDialogFragment) {
                                        dialog.dismiss()
                                        // Reads the entry at the selected position when the
                                        // confirm happens, and sends it as mode 1 with both gift
                                        // pictures.
                                        mListener?.onSendGiftClick(mUserId, 1, mDataList[position].giftid, getInstance(),
                                                mDataList[position].giftpic1url, mDataList[position].giftname, mDataList[position].giftpic2url)
                                    }
                                })
                                .setDimAmout(0.8f)
                                .setShowBottom(true)
                                .show(parentFragmentManager)
                    }
                }
            }
        }
    }

    override fun setUpLayoutId(): Int {
        // Supplies the layout whose views convertView looks up by id.
        return R.layout.dialog_fragment_say_hello
    }
}
