/*
 * Shows a three-column grid of AI reply styles loaded through PrivateChatAIModel, and lets the
 * user run one style change at a time while talking to other screens only through EventBus.
 * Tapping a style marks it as changing and posts PrivateChatAIChangeEvent. Further taps are
 * ignored until a PrivateChatAIChangeOverEvent clears every flag. The restore, clear and send
 * cards start disabled. The over event switches all three together, each CloseClick event switches
 * one, and a tap on a card posts its own PrivateChatAI event. initView must run before
 * onViewCreated, because it registers the subscriber and binds the views and adapter that every
 * later step uses.
 */
package com.torvovex.secretplanetandroid.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.PrivateChatAIChangeAdapter
import com.torvovex.secretplanetandroid.entity.PrivateChatAIReplyEntity
import com.torvovex.secretplanetandroid.event.CloseClickClearEvent
import com.torvovex.secretplanetandroid.event.CloseClickRestoreEvent
import com.torvovex.secretplanetandroid.event.CloseClickSendEvent
import com.torvovex.secretplanetandroid.event.PrivateChatAIChangeClearEvent
import com.torvovex.secretplanetandroid.event.PrivateChatAIChangeEvent
import com.torvovex.secretplanetandroid.event.PrivateChatAIChangeOverEvent
import com.torvovex.secretplanetandroid.event.PrivateChatAIChangeRestoreEvent
import com.torvovex.secretplanetandroid.event.PrivateChatAIChangeSendEvent
import com.torvovex.secretplanetandroid.model.PrivateChatAIModel
import com.torvovex.secretplanetandroid.service.IPrivateChatAIView
import com.google.android.material.card.MaterialCardView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements IPrivateChatAIView so the model can report results back through
 * getAIChangeListSuccess and getAIReplyTalkListSuccess, and handles clicks on the three action
 * cards itself.
 */
class PrivateChatAIChangeFragment : BaseFragment(), IPrivateChatAIView, View.OnClickListener {
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mMcRestore: MaterialCardView
    private lateinit var mTvRestore: TextView
    private lateinit var mMcClear: MaterialCardView
    private lateinit var mTvClear: TextView
    private lateinit var mMcSend: MaterialCardView
    private lateinit var mTvSend: TextView
    /**
     * Built with this fragment as its view, so the list request made in onViewCreated is answered
     * through this fragment's callbacks.
     */
    private val viewModel: PrivateChatAIModel = PrivateChatAIModel(this)
    /**
     * Handed to the adapter in initView, and every change to it here is followed by
     * notifyDataSetChanged. Each item's hasChangeIng flag is the lock that allows only one change
     * at a time.
     */
    private val mDataList = arrayListOf<PrivateChatAIReplyEntity>()
    private lateinit var mAdapter: PrivateChatAIChangeAdapter

    // 伴生对象
    companion object {
        /**
         * The default empty strings let callers omit any of the three arguments; the bundle then
         * holds an empty string rather than no entry.
         */
        fun getInstance(
            title: String = "",
            talkId: String = "",
            toUserId: String = ""
        ): PrivateChatAIChangeFragment {
            val bundle = Bundle()
            //传递参数
            bundle.putString("title", title)
            bundle.putString("talkId", talkId)
            // Stored under "touserId" with a lowercase u, and onViewCreated reads it back with
            // exactly that key.
            bundle.putString("touserId", toUserId)
            // Each call creates its own fragment carrying that call's title, talkId and toUserId.
            val fragment = PrivateChatAIChangeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The guard matters because EventBus throws if the same subscriber registers twice, which
        // could happen if the view is inflated again for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        val layout = inflater.inflate(R.layout.fragment_private_chat_ai_change, container, false)
        mRecyclerView = layout.findViewById(R.id.mRecyclerView)
        mMcRestore = layout.findViewById(R.id.mMcRestore)
        mTvRestore = layout.findViewById(R.id.mTvRestore)
        mMcClear = layout.findViewById(R.id.mMcClear)
        mTvClear = layout.findViewById(R.id.mTvClear)
        mMcSend = layout.findViewById(R.id.mMcSend)
        mTvSend = layout.findViewById(R.id.mTvSend)
        // Three columns, so with six styles item index 4 sits in the second row, middle column.
        mRecyclerView.layoutManager = GridLayoutManager(activity, 3)
        mAdapter = PrivateChatAIChangeAdapter(mDataList)
        mRecyclerView.adapter = mAdapter
        return layout
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in initView, so no further events reach this fragment after
        // it is destroyed.
        EventBus.getDefault().unregister(this)

    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getString("talkId").getNotEmptyString()
        arguments?.getString("touserId").getNotEmptyString()
        // Every card starts with the #4dF6CC45 fill and colorPrimary text. That is the same look
        // the event handlers pair with isEnabled = false, so the initial colours match the
        // disabled state set below.
        mMcRestore.setCardBackgroundColor(Color.parseColor("#4dF6CC45"))
        mTvRestore.setTextColor(resources.getColor(R.color.colorPrimary))
        mMcClear.setCardBackgroundColor(Color.parseColor("#4dF6CC45"))
        mTvClear.setTextColor(resources.getColor(R.color.colorPrimary))
        mMcSend.setCardBackgroundColor(Color.parseColor("#4dF6CC45"))
        mTvSend.setTextColor(resources.getColor(R.color.colorPrimary))
        mMcRestore.isEnabled = false
        mMcClear.isEnabled = false
        mMcSend.isEnabled = false
        // Requested after the views are bound, so the success callback can safely fill mDataList
        // and refresh the adapter.
        viewModel.getAIChangeList()
        mMcRestore.setOnClickListener(this)
        mMcClear.setOnClickListener(this)
        mMcSend.setOnClickListener(this)
        // The listener ignores the tap if any item is already changing. For example, if item 0 is
        // still changing, a tap on item 2 returns at once without changing the flags or posting
        // anything.
        mAdapter.setOnItemClickListener { _, _, position ->
            //全局只有一个正在变化中的才能点击
            mDataList.forEach {
                if (it.hasChangeIng) {
                    return@setOnItemClickListener
                }
            }
            // Setting the flag before posting locks the grid even if the event is handled
            // synchronously and causes more taps.
            mDataList[position].hasChangeIng = true
            mAdapter.notifyDataSetChanged()
            // Only the style id is sent; whoever handles the event must later post
            // PrivateChatAIChangeOverEvent, or the grid stays locked.
            EventBus.getDefault().post(
                PrivateChatAIChangeEvent(
                    mDataList[position].id
                )
            )
        }
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun changeRestore(message: CloseClickRestoreEvent) {
        // hasClose = true disables and dims the card, while false enables it with colorPrimary
        // fill and white text. changeClear and changeSend apply the same rule to their own cards.
        mMcRestore.isEnabled = !message.hasClose
        if (message.hasClose) {
            mMcRestore.setCardBackgroundColor(Color.parseColor("#4dF6CC45"))
            mTvRestore.setTextColor(resources.getColor(R.color.colorPrimary))
        } else {
            mMcRestore.setCardBackgroundColor(resources.getColor(R.color.colorPrimary))
            mTvRestore.setTextColor(resources.getColor(R.color.white))
        }
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun changeClear(message: CloseClickClearEvent) {
        mMcClear.isEnabled = !message.hasClose
        if (message.hasClose) {
            mMcClear.setCardBackgroundColor(Color.parseColor("#4dF6CC45"))
            mTvClear.setTextColor(resources.getColor(R.color.colorPrimary))
        } else {
            mMcClear.setCardBackgroundColor(resources.getColor(R.color.colorPrimary))
            mTvClear.setTextColor(resources.getColor(R.color.white))
        }
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun changeSend(message: CloseClickSendEvent) {
        mMcSend.isEnabled = !message.hasClose
        if (message.hasClose) {
            mMcSend.setCardBackgroundColor(Color.parseColor("#4dF6CC45"))
            mTvSend.setTextColor(resources.getColor(R.color.colorPrimary))
        } else {
            mMcSend.setCardBackgroundColor(resources.getColor(R.color.colorPrimary))
            mTvSend.setTextColor(resources.getColor(R.color.white))
        }
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun notifyAIChange(message: PrivateChatAIChangeOverEvent) {
        // All flags are reset whether the change succeeded or not, so the grid unlocks in both
        // branches.
        mDataList.forEach {
            it.hasChangeIng = false
        }
        mAdapter.notifyDataSetChanged()
        // On success all three cards become enabled in the primary style; otherwise all three go
        // back to the disabled look set in onViewCreated.
        if (message.hasChangeOver) {
            mMcRestore.setCardBackgroundColor(resources.getColor(R.color.colorPrimary))
            mTvRestore.setTextColor(resources.getColor(R.color.white))
            mMcClear.setCardBackgroundColor(resources.getColor(R.color.colorPrimary))
            mTvClear.setTextColor(resources.getColor(R.color.white))
            mMcSend.setCardBackgroundColor(resources.getColor(R.color.colorPrimary))
            mTvSend.setTextColor(resources.getColor(R.color.white))
            mMcRestore.isEnabled = true
            mMcClear.isEnabled = true
            mMcSend.isEnabled = true
        } else {
            mMcRestore.setCardBackgroundColor(Color.parseColor("#4dF6CC45"))
            mTvRestore.setTextColor(resources.getColor(R.color.colorPrimary))
            mMcClear.setCardBackgroundColor(Color.parseColor("#4dF6CC45"))
            mTvClear.setTextColor(resources.getColor(R.color.colorPrimary))
            mMcSend.setCardBackgroundColor(Color.parseColor("#4dF6CC45"))
            mTvSend.setTextColor(resources.getColor(R.color.colorPrimary))
            mMcRestore.isEnabled = false
            mMcClear.isEnabled = false
            mMcSend.isEnabled = false
        }
    }

    /**
     * A null or empty list leaves the grid unchanged. New styles replace the existing items, and
     * all flags are reset so no item starts out locked.
     */
    override fun getAIChangeListSuccess(t: PrivateChatAIReplyEntity) {
        val aistylelist = t.aistylelist
        if (aistylelist != null && aistylelist.size > 0) {
            mDataList.clear()
            mDataList.addAll(aistylelist)
            mDataList.forEach {
                it.hasChangeIng = false
            }
            mAdapter.notifyDataSetChanged()
        }

    }

    override fun onClick(p0: View?) {
        // A null view or an unknown id matches no branch, so nothing is posted. Each branch always
        // sends true, and the receivers act on it.
        when (p0?.id) {
            R.id.mMcRestore -> {
                EventBus.getDefault().post(PrivateChatAIChangeRestoreEvent(true))

            }
            R.id.mMcClear -> {
                EventBus.getDefault().post(PrivateChatAIChangeClearEvent(true))
            }
            R.id.mMcSend -> {
                EventBus.getDefault().post(PrivateChatAIChangeSendEvent(true))
            }
        }
    }

    override fun getAIReplyTalkListSuccess(t: PrivateChatAIReplyEntity) {
    }
}
