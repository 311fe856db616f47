/*
 * Shows the notification list in a pull-to-refresh RecyclerView and routes taps, long-presses and
 * socket pushes through NotifyModel. The model is given this fragment as its INotifyView, so each
 * request (load list, mark one read, mark all read, delete) comes back through one of the Success
 * callbacks. Those callbacks update mDataList, the adapter and the "all read" bar. mDataList backs
 * the adapter and is read by every click handler, so positions refer to its current contents.
 * Unread totals go to other screens as NotifyNotifyRedCountEvent over EventBus, and onViewCreated
 * must run before anything uses the popup or listeners it builds.
 */
package com.torvovex.secretplanetandroid.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.activity.BottleDetailsActivity
import com.torvovex.secretplanetandroid.activity.PlanetMessageActivity
import com.torvovex.secretplanetandroid.activity.UserDetailsActivity
import com.torvovex.secretplanetandroid.activity.WebActivity
import com.torvovex.secretplanetandroid.adapter.NotifyRecyclerAdapter
import com.torvovex.secretplanetandroid.entity.NotifyEntity
import com.torvovex.secretplanetandroid.event.NotifyNotifyRedCountEvent
import com.torvovex.secretplanetandroid.model.NotifyModel
import com.torvovex.secretplanetandroid.service.INotifyView
import com.torvovex.secretplanetandroid.service.SocketManagerUtil
import com.torvovex.secretplanetandroid.service.SocketMessageEntity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus

class NotifyFragment: BaseFragment(), INotifyView, View.OnClickListener {

    companion object {

        /**
         * One shared fragment object for the process, created on first access under a lock.
         */
        val instance: NotifyFragment by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            NotifyFragment()
        }

        /**
         * Reuses the shared instance and replaces its arguments on every call, so the last title
         * passed wins.
         */
        fun getInstance(title: String = ""): NotifyFragment {
            return instance.apply {
                arguments = Bundle().apply {
                    putString("title", title)
                }
            }
        }
    }

    /**
     * Passes this fragment as the view, so every result of the model's requests arrives in the
     * callbacks below.
     */
    private val viewModel = NotifyModel(this)

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mLlAllRead: LinearLayout
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    /**
     * REFRESH and LOADMORE are request codes given to getMessageList and handed back to
     * getMessageListSuccess to pick the branch.
     */
    private var REFRESH = 0
    private val LOADMORE = 1
    private lateinit var mAdapter: NotifyRecyclerAdapter
    private val mDataList = ArrayList<NotifyEntity>()
    private lateinit var mLinearLayoutManager: LinearLayoutManager
    private lateinit var mPopupWindow: PopupWindow // 弹窗
    private lateinit var mTvRead: TextView
    private lateinit var mTvDel: TextView
    private lateinit var mViewLine: View
    /**
     * Set by a long-press and read later by the popup's "mark read" option.
     */
    private var mPosition: Int = -1 // item位置
    private var mSelectedItem: NotifyEntity? = null // 长按的item
    /**
     * Recomputed after each list load and decremented by notifyRedDot after single reads and
     * deletes of unread rows.
     */
    private var mUnReadCount = 0 // 未读消息数量

    /**
     * 初始化布局
     */
    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_notify, container, false)
        view.apply {
            mRecyclerView = findViewById(R.id.mRecyclerView)
            mLlAllRead = findViewById(R.id.mLlAllRead)
            mSmartRefreshLayout = findViewById(R.id.mSmartRefreshLayout)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mLinearLayoutManager = LinearLayoutManager(context)
        mRecyclerView.layoutManager = mLinearLayoutManager
        mAdapter = NotifyRecyclerAdapter(mDataList)
        mRecyclerView.adapter = mAdapter
        val global = mSmartRefreshLayout.context
        mAdapter.setEmptyViewLayout(global, R.layout.layout_empty_notify) // 空布局
        mAdapter.isStateViewEnable = true // 空布局
        // 下拉刷新
        mSmartRefreshLayout.setOnRefreshListener {
            viewModel.getMessageList(REFRESH)
            // Closes the header after 5000 ms, marked as not successful. This covers the case
            // where no result arrives; getMessageListSuccess closes it sooner on success.
            it.finishRefresh(5000, false, false)
        }
        // 上拉加载更多
        mSmartRefreshLayout.setOnLoadMoreListener {
            if (mDataList.size > 0) {
                // Paging cursor: the last loaded row's messageid, so the next page continues after
                // it.
                viewModel.getMessageList(LOADMORE, mDataList[mDataList.size-1].messageid)
            } else {
                // With nothing loaded there is no cursor, so the footer closes at once.
                it.finishLoadMore()
            }
        }
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // 获取通知列表
        viewModel.getMessageList(REFRESH)
    }

    private fun initListener() {
        val mPopupView = LayoutInflater.from(context).inflate(R.layout.popup_notify, null)
        // The popup is fixed at 100dp wide, which is why the offsets below subtract 50dp to centre
        // it on the row.
        mPopupWindow = PopupWindow(mPopupView, SizeUtils.dp2px(100f), ViewGroup.LayoutParams.WRAP_CONTENT)
        mPopupWindow.isOutsideTouchable = true
        mPopupView.apply {
            mTvRead = findViewById(R.id.mTvRead)
            mViewLine = findViewById(R.id.mViewLine)
            mTvDel = findViewById(R.id.mTvDel)
        }
        mLlAllRead.setOnClickListener(this)
        mTvRead.setOnClickListener(this)
        mTvDel.setOnClickListener(this)
        // 长按事件 弹窗
        mAdapter.setOnItemLongClickListener { adapter, view, position ->
            mPosition = position // 记录item位置
            mSelectedItem = mDataList[position]
            val ydf: Float
            // An unread row shows both "mark read" and "delete", making the popup about 50dp tall.
            // A read row shows only "delete", about 25dp. ydf stores that height for the upward
            // offset.
            if (mDataList[position].readflag != 1) {
                // 未读状态
                mTvRead.visibility = View.VISIBLE
                mViewLine.visibility = View.VISIBLE
                ydf = 50f
            } else {
                // 已读状态
                mTvRead.visibility = View.GONE
                mViewLine.visibility = View.GONE
                ydf = 25f
            }
            val firstPosition = mLinearLayoutManager.findFirstVisibleItemPosition() // 第一个可见Item位置
            // 前三个可见位置向下弹，其余向上弹
            if (position - firstPosition < 3) {
                mPopupWindow.showAsDropDown(view, view.width/2 - SizeUtils.dp2px(50f), 0, Gravity.CENTER)
            } else {
                mPopupWindow.showAsDropDown(view, view.width/2 - SizeUtils.dp2px(50f), -(view.height + SizeUtils.dp2px(ydf)), Gravity.CENTER)
            }
            return@setOnItemLongClickListener true
        }
        // 点击事件
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (mDataList[position].readflag != 1) {
                // 未读状态 单条标为已读
                viewModel.readMessage(mDataList[position].messageid, position)
            }
            context?.let { context ->
                when(mDataList[position].type) {
                    1 -> { // 链接
                        // An empty link does nothing; the row is still marked read above.
                        if (mDataList[position].jumpurl.isNullOrEmpty())
                            return@setOnItemClickListener
                        // Links carrying "_mode=push" open in the in-app WebActivity. Any other
                        // link goes to an external handler through ACTION_VIEW.
                        if (mDataList[position].jumpurl.contains("_mode=push")) {
                            Intent().run {
                                setClass(context, WebActivity::class.java)
                                putExtra("url", mDataList[position].jumpurl)
                                startActivity(this)
                            }
                        } else {
                            val openLink = Intent("android.intent.action.VIEW", Uri.parse(mDataList[position].jumpurl))
                            try {
                                startActivity(openLink)
                            } catch (e: ActivityNotFoundException) {
                                // do nothing
                            }
                        }
                    }
                    2 -> {
                        Intent().run {
                            setClass(context, UserDetailsActivity::class.java)
                            putExtra("id", mDataList[position].fromuserid)
                            startActivity(this)
                        }
                    }
                    // Types 3, 4 and 5 all open the bottle details screen with bottleid.
                    3, 4 -> {
                        Intent().run {
                            setClass(context, BottleDetailsActivity::class.java)
                            putExtra("id", mDataList[position].bottleid)
                            startActivity(this)
                        }
                    }
                    5 -> {
                        Intent().run {
                            setClass(context, BottleDetailsActivity::class.java)
                            putExtra("id", mDataList[position].bottleid)
                            startActivity(this)
                        }
                    }
                    6 -> {
                        Intent().run {
                            setClass(context, PlanetMessageActivity::class.java)
                            startActivity(this)
                        }
                    }
                    else -> {
                        // do nothing
                    }
                }
            }
        }
        // 点击子控件 点击头像
        mAdapter.addOnItemChildClickListener(R.id.mIvHeader) { adapter, view, position ->
            context?.let { context ->
                val intent = Intent()
                intent.setClass(context, UserDetailsActivity::class.java)
                intent.putExtra("id", mDataList[position].fromuserid)
                startActivity(intent)
            }
        }

        // 注册新消息监听
        SocketManagerUtil.registerListener(SocketManagerUtil.ViewType.NEW_MESSAGE_NOTIFY, object: SocketManagerUtil.OnSocketListener {
            override fun onResponse(entity: SocketMessageEntity) {
                // 重新获取列表数据
                viewModel.getMessageList(REFRESH)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The popup is built only in onViewCreated, so a fragment destroyed without a view would
        // have no popup to dismiss.
        if (::mPopupWindow.isInitialized) mPopupWindow.dismiss()

        // 取消注册新消息监听
        SocketManagerUtil.unregisterListener(SocketManagerUtil.ViewType.NEW_MESSAGE_NOTIFY)
    }

    /**
     * 获取列表数据成功回调
     */
    override fun getMessageListSuccess(type: Int, t: NotifyEntity) {
        // A refresh hides the "all read" bar first; the unread count below shows it again if any
        // row is unread.
        if (type == REFRESH) { // 下拉刷新
            mSmartRefreshLayout.finishRefresh()
            mLlAllRead.visibility = View.GONE
            t.messagelist.apply {
                // A null list leaves the current rows untouched, while an empty list clears them.
                if (this != null) {
                    mDataList.clear() // 清空列表
                    if (this.size > 0) {
                        mDataList.addAll(this) // 添加数据
                    }
                    mAdapter.notifyDataSetChanged() // 刷新列表
                }
            }
        } else { // 上拉加载更多
            mSmartRefreshLayout.finishLoadMore()
            t.messagelist.apply {
                // Load-more appends only a non-empty page, so an empty page just closes the
                // footer.
                if (!this.isNullOrEmpty() && this.isNotEmpty()) {
                    mDataList.addAll(this) // 添加数据
                    mAdapter.notifyDataSetChanged() // 刷新列表
                }
            }
        }

        // 统计未读消息数量
        mUnReadCount = 0
        // For example, rows with readflag 0, 1, 0 give mUnReadCount 2 and show the bar. Any
        // readflag other than 1 counts as unread.
        for (i in 0 until mDataList.size) {
            if (mDataList[i].readflag != 1) {
                // 未读状态消息
                mUnReadCount++
                // 显示一键已读布局
                mLlAllRead.visibility = View.VISIBLE
            }
        }
        // The count is posted when something is unread or after a refresh, so a refresh that finds
        // zero unread rows resets the red count.
        if (mUnReadCount > 0 || type == REFRESH) {
            // 通知更新未读消息数量
            EventBus.getDefault().post(NotifyNotifyRedCountEvent().apply {
                count = mUnReadCount
                hasChange = true
            })
        }
    }

    /**
     * 滚动到对应位置
     */
    fun moveToPosition(position: Int) {
        // Jumps straight to the position without animation.
        mRecyclerView.scrollToPosition(position)
    }

    override fun onClick(p0: View?) {
        p0?.run {
            when(id) {
                R.id.mLlAllRead -> { // 一键已读
                    viewModel.readAllMessage()
                }
                R.id.mTvDel -> { // 删除
                    // mSelectedItem was set by the long-press that opened this popup.
                    mSelectedItem?.let { viewModel.delMessage(it.messageid) }
                }
                R.id.mTvRead -> { // 标为已读
                    // Uses the position saved by the long-press that opened the popup.
                    viewModel.readMessage(mDataList[mPosition].messageid, mPosition)
                }
                else -> {
                    // do nothing
                }
            }
        }
    }

    override fun readAllMessageSuccess(t: NotifyEntity) {
        // Only a ret of "ok" updates the screen; any other reply changes nothing.
        if (t.ret == "ok") { // 一键已读成功
            mLlAllRead.visibility = View.GONE
            // 更新列表数据
            viewModel.getMessageList(REFRESH)
            // 未读消息数量为0
            EventBus.getDefault().post(NotifyNotifyRedCountEvent().apply {
                count = 0
                hasChange = true
            })
        }
    }

    override fun delMessageSuccess(t: NotifyEntity) {
        // Looks the row up by messageid instead of by the long-pressed position, so it still finds
        // the row if the list was reloaded after the press.
        val index = mDataList.indexOfFirst { it.messageid == mSelectedItem?.messageid }
        mPopupWindow.dismiss()
        // If the row is no longer in the list, only the popup closes.
        if (index < 0) return
        // 刷新红点 未读数减一
        if (mDataList[index].readflag != 1) {
            notifyRedDot()
        }
        // 刷新列表
        mDataList.removeAt(index)
        mAdapter.notifyItemRemoved(index)
    }

    /**
     * 刷新红点布局
     */
    private fun notifyRedDot() {
        // Lowers the local count by one and posts an event that sets hasChange but not count. The
        // bar hides once the count reaches zero or below.
        mUnReadCount--
        // 通知更新未读消息数量
        EventBus.getDefault().post(NotifyNotifyRedCountEvent().apply {
            hasChange = true
        })
        if (mUnReadCount <= 0) {
            // 隐藏一键已读布局
            mLlAllRead.visibility = View.GONE
        }
    }

    /**
     * position is the one passed to readMessage, either from a row tap or from the popup.
     */
    override fun readMessageSuccess(t: NotifyEntity, position: Int) {
        if (t.ret == "ok") { // 单条标为已读成功
            // Dismissing is harmless when the read came from a row tap with no popup open.
            mPopupWindow.dismiss()
            // 更新list数据
            mDataList[position].readflag = 1
            // 刷新数据
            mAdapter.notifyItemChanged(position)
            // 刷新红点
            notifyRedDot()
        }
    }
}
