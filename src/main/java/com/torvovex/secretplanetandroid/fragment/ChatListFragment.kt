/*
 * Shows the user's private conversations in a list, filled first from rows cached through DBUtils
 * and then replaced by the server list that ChatListModel returns through the IChatListView
 * callbacks. Each resume, pull to refresh, socket push and NotifyChatListDataEvent asks the model
 * for a fresh list. The reply rewrites the cache and posts a red count event. A long press opens a
 * popup to mark a row read or delete it, and a tap opens the chat. Both actions ask the model and
 * finish in the matching Success callback. mPosition and mDelTalkId tie each reply back to its
 * row.
 */
package com.torvovex.secretplanetandroid.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.activity.PrivateChatActivity
import com.torvovex.secretplanetandroid.adapter.ChatListRecyclerAdapter
import com.torvovex.secretplanetandroid.db.DBUtils
import com.torvovex.secretplanetandroid.entity.ChatListEntity
import com.torvovex.secretplanetandroid.entity.DelMatchUserEntity
import com.torvovex.secretplanetandroid.entity.DelPrivateMessageEntity
import com.torvovex.secretplanetandroid.entity.PrivateChatEntity
import com.torvovex.secretplanetandroid.event.NotifyChatListDataEvent
import com.torvovex.secretplanetandroid.event.NotifyMatchListEvent
import com.torvovex.secretplanetandroid.event.NotifyNotifyRedCountEvent
import com.torvovex.secretplanetandroid.event.NotifyUserInfoEvent
import com.torvovex.secretplanetandroid.model.ChatListModel
import com.torvovex.secretplanetandroid.service.IChatListView
import com.torvovex.secretplanetandroid.service.SocketManagerUtil
import com.torvovex.secretplanetandroid.service.SocketMessageEntity
import com.torvovex.secretplanetandroid.view.MyDialogFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlin.LazyThreadSafetyMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 聊天列表
 */
class ChatListFragment : BaseFragment(), IChatListView,
    View.OnClickListener {
    /**
     * Passed as the type to getPrivateTalkList. getPrivateTalkListSuccess handles a reply only
     * when the type equals this value.
     */
    private var REFRESH: Int = 0
    private val LOADMORE = 1
    private lateinit var mNestedScrollView: NestedScrollView
    /**
     * This list is the adapter's backing list, given to it in onViewCreated. It is changed in
     * place and then followed by a notify call, so the reference must never be replaced.
     */
    private val mDataList: ArrayList<ChatListEntity> = ArrayList()
    private lateinit var mAdapter: ChatListRecyclerAdapter
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    /**
     * The model gets this fragment as its IChatListView, so every network result comes back
     * through the override methods below.
     */
    private val viewModel: ChatListModel = ChatListModel(this)
    private lateinit var mLinearLayoutManager: LinearLayoutManager
    private lateinit var mPopupWindow: PopupWindow

    private lateinit var mTvDel: TextView
    private lateinit var mTvRead: TextView
    private lateinit var mViewLine: View
    /**
     * Index of the row the popup or pending request refers to; -1 means none. It must be set
     * before getTalkHistory, because its success callback indexes mDataList with it.
     */
    private var mPosition = -1
    /** talkid of the conversation whose delete is pending; its reply removes the row found by it. */
    private var mDelTalkId = ""

    companion object {
        /**
         * A single shared instance, created on first access under a lock.
         */
        val instance: ChatListFragment by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ChatListFragment()
        }

        /**
         * Each call puts a new Bundle holding the title on that same instance and returns it, so
         * every caller shares one fragment.
         */
        fun getInstance(title: String = ""): ChatListFragment {
            val bundle = Bundle()
            bundle.putString("title", title)
            instance.arguments = bundle
            return instance
        }

    }


    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // UI部分
        val chatListLayout = inflater.inflate(R.layout.fragment_chat_list, container, false)
        // The check matters because initView runs each time the view is rebuilt on the same
        // instance. EventBus throws if an object registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        mRecyclerView = chatListLayout.findViewById(R.id.mRecyclerView)
        mNestedScrollView = chatListLayout.findViewById(R.id.mNestedScrollView)
        mSmartRefreshLayout = chatListLayout.findViewById(R.id.mSmartRefreshLayout)
        return chatListLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mLinearLayoutManager = LinearLayoutManager(context)

        mRecyclerView.layoutManager = mLinearLayoutManager
        // 绑定适配器
        mAdapter = ChatListRecyclerAdapter(mDataList)
        mRecyclerView.adapter = mAdapter
        // 设置空布局
        mAdapter.setEmptyViewLayout(mSmartRefreshLayout.context,R.layout.layout_empty_chat_list)
        mAdapter.isStateViewEnable = true
        // finishRefresh(5000, false, false) ends the spinner as a failure after 5000 ms.
        // getPrivateTalkListSuccess ends it earlier with a plain finishRefresh() once the list
        // arrives.
        mSmartRefreshLayout.setOnRefreshListener { refreshLayout ->
            viewModel.getPrivateTalkList(REFRESH)
            refreshLayout.finishRefresh(5000, false, false)
        }
        mSmartRefreshLayout.setEnableLoadMore(false)

        initListener()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the list shows the cache at once and then the server list each
        // time the user comes back.
        initData()

    }

    private fun initData() {

        // Both branches clear the list first, so rows from the last visit never stay when the
        // cache is empty.
        val chatList = DBUtils.getChatList()
        if (chatList.size > 0) {
            mDataList.clear()
            mDataList.addAll(chatList)
            mAdapter.notifyDataSetChanged()
        } else {
            mDataList.clear()
            mAdapter.notifyDataSetChanged()
        }

        viewModel.getPrivateTalkList(REFRESH)


    }


    /*
    点击事件监听

     */
    @SuppressLint("InflateParams")
    private fun initListener() {
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_chat_list, null)
        // The popup is 100 dp wide, so an x offset of view.width / 2 - 50 dp centres it on the
        // row. For example, a 1080 px row at density 3 gives 540 - 150 = 390 px.
        mPopupWindow = PopupWindow(contentView, SizeUtils.dp2px(100f), ViewGroup.LayoutParams.WRAP_CONTENT)
        // 点击外部可消失
        mPopupWindow.isOutsideTouchable = true
        mTvRead = contentView.findViewById(R.id.mTvRead)
        mViewLine = contentView.findViewById(R.id.mViewLine)
        mTvDel = contentView.findViewById(R.id.mTvDel)
        mTvRead.setOnClickListener(this)
        mTvDel.setOnClickListener(this)
        // 长按监听
        mAdapter.setOnItemLongClickListener { baseQuickAdapter, view, i ->
            mPosition = i
            // The mark-read entry and its divider appear only when the unread count is a positive
            // number.
            if (mDataList[i].unreadcount.isNotEmpty() && mDataList[i].unreadcount.toInt() > 0) {
                mTvRead.visibility = View.VISIBLE
                mViewLine.visibility = View.VISIBLE
                // A row 3 or more places below the first visible one gets the popup above it, not
                // below. The two-entry popup is lifted by the row height plus 50 dp.
                if (i - mLinearLayoutManager.findFirstVisibleItemPosition() >= 3) {
                    mPopupWindow.showAsDropDown(
                        view, view.width / 2 - SizeUtils.dp2px(50f),
                        -(view.height + SizeUtils.dp2px(50f)), Gravity.CENTER
                    )
                } else {
                    mPopupWindow.showAsDropDown(view, view.width / 2 -  SizeUtils.dp2px(50f), 0, Gravity.CENTER)
                }
            } else {
                mTvRead.visibility = View.GONE
                mViewLine.visibility = View.GONE
                if (i - mLinearLayoutManager.findFirstVisibleItemPosition() >= 3) {
                    // With only the delete entry the popup is shorter, so the lift is the row
                    // height plus 25 dp.
                    mPopupWindow.showAsDropDown(view, view.width / 2 -  SizeUtils.dp2px(50f), -(view.height +   SizeUtils.dp2px(25f)), Gravity.CENTER)
                } else {
                    mPopupWindow.showAsDropDown(view, view.width / 2 -  SizeUtils.dp2px(50f), 0, Gravity.CENTER)
                }
            }
            // Returning true consumes the long press, so the item click listener does not also
            // fire.
            true
        }
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (context == null) {
                return@setOnItemClickListener

            }
            PrivateChatActivity.getInstance(
                context!!,
                mDataList[position].touserid,
                102,
                mDataList[position].talkid,
                mDataList[position].tonickname,
                mDataList[position].toheadimageurl,
                mDataList[position].togender.toInt()
            )
            // An empty or non-numeric count counts as 0. mPosition is set before the request
            // because getTalkHistorySuccess clears the unread count at that index.
            if (((mDataList[position].unreadcount).toIntOrNull() ?: 0) > 0) {
                mPosition = position
                viewModel.getTalkHistory(mDataList[position].talkid, mDataList[position].touserid, "")
            }
        }

        // Any socket message for this view type fetches the whole list again. onDestroy removes
        // the listener.
        SocketManagerUtil.registerListener(SocketManagerUtil.ViewType.PRIVATE_MESSAGE_LIST, object :
            SocketManagerUtil.OnSocketListener {
            override fun onResponse(entity: SocketMessageEntity) {
                viewModel.getPrivateTalkList(REFRESH)

            }
        })

    }


    /**
     * Only REFRESH replies are handled. A null talklist leaves the shown rows and the cache as
     * they were.
     */
    override fun getPrivateTalkListSuccess(type: Int, t: ChatListEntity) {
        if (type == REFRESH) {
            mSmartRefreshLayout.finishRefresh()
            if (t.talklist != null) {
                mDataList.clear()
                mDataList.addAll(t.talklist!!)
                mAdapter.notifyDataSetChanged()
                EventBus.getDefault().post(NotifyNotifyRedCountEvent().apply { hasChange = true })
                // At most one NotifyUserInfoEvent is posted, on the first row whose last content
                // contains 礼物, because the loop breaks there.
                for (it in mDataList) {
                    if (it.lastcontent.contains("礼物")) {
                        EventBus.getDefault().post(NotifyUserInfoEvent().apply { hasNotifyData = true })
                        break
                    }
                }

                // Saving here lets the next initData show this list before the network replies.
                DBUtils.saveChatList(t.talklist!!)
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun notifyData(message: NotifyChatListDataEvent) {
        if (message.hasChangeMessage) {
            // Only events with hasChangeMessage set trigger a reload.
            viewModel.getPrivateTalkList(REFRESH)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun notifyData(message: NotifyMatchListEvent) {
        message.hasChange
    }

    fun moveToTop() {
        // Scrolls the outer NestedScrollView, which holds the list, back to the top.
        mNestedScrollView.scrollTo(0, 0)
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.mTvRead -> {
                    // Uses the mPosition set by the long press that opened the popup.
                    viewModel.getTalkHistory(
                        mDataList[mPosition].talkid,
                        mDataList[mPosition].touserid,
                        ""
                    )
                }
                R.id.mTvDel -> {

                    // The row is removed from the cache as soon as the user confirms. It leaves
                    // the screen only in delPrivateMessageSuccess, when the server answers "ok".
                    MyDialogFragment.getInstance("确定删除", "取消", "确定")
                        .setOnReportClickListener(object : MyDialogFragment.OnReportClickListener {
                            override fun onRightClick(text: String, dialogFragment: MyDialogFragment) {
                                super.onRightClick(text, dialogFragment)
                                mDelTalkId = mDataList[mPosition].talkid
                                DBUtils.removeChatListItem(mDataList[mPosition].talkid)
                                viewModel.delMessage(mDataList[mPosition].talkid)
                            }

                        }).setOutCancel(true).setMargin(60).show(childFragmentManager)

                }

            }
        }
    }

    override fun getTalkHistorySuccess(t: PrivateChatEntity) {
        mPopupWindow.dismiss()
        // The range check also covers -1, and a refresh may have shrunk the list since the
        // request.
        if (mPosition in mDataList.indices) {
            mDataList[mPosition].unreadcount = "0"
            mAdapter.notifyItemChanged(mPosition)
        }
        mPosition = -1
        // Writes the whole list to the cache, so the zeroed count stays after a restart.
        DBUtils.saveChatList(mDataList)
        EventBus.getDefault().post(NotifyNotifyRedCountEvent().apply { hasChange = true })
    }

    override fun delPrivateMessageSuccess(t: DelPrivateMessageEntity) {
        mPopupWindow.dismiss()
        if (t.ret == "ok") {
            // The row is found by talkid, not mPosition, because a refresh between request and
            // reply can shift indices. Removing it with notifyItemRemoved keeps the adapter's list
            // in step.
            val index = mDataList.indexOfFirst { it.talkid == mDelTalkId }
            if (index >= 0) {
                if (mDataList[index].unreadcount.isNotEmpty()) {
                    // The red count event is posted only if the removed row still had unread
                    // messages.
                    if (mDataList[index].unreadcount.toInt() > 0) {
                        EventBus.getDefault().post(NotifyNotifyRedCountEvent().apply { hasChange = true })
                    }
                }
                mDataList.removeAt(index)
                mAdapter.notifyItemRemoved(index)
            }
            mPosition = -1


        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Undoes the EventBus registration from initView and the socket listener from
        // initListener, so neither calls back into this instance after it is destroyed.
        EventBus.getDefault().unregister(this)
        SocketManagerUtil.unregisterListener(SocketManagerUtil.ViewType.PRIVATE_MESSAGE_LIST)
    }


    /**
     * These IChatListView callbacks take no action in this fragment.
     */
    override fun delMatchUserSuccess(t: DelMatchUserEntity, position: Int, popupWindowHeader: PopupWindow) {
    }

    override fun getMatchUserListSuccess(type: Int, t: ChatListEntity) {

    }
}
