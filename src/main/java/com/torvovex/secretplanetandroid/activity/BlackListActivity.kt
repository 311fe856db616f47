/*
 * Shows the user's block list in a paged RecyclerView and lets each row be unblocked.
 * BlackListModel makes the requests and answers through the IBlackListView callbacks. A refresh
 * replaces the list, and a load-more appends to it, using the last row's userid as the cursor.
 * Each unblock click is remembered by its row position in mPendingUnblock until the reply arrives,
 * and the row is removed only then.
 */
package com.torvovex.secretplanetandroid.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.BlackListRecyclerAdapter
import com.torvovex.secretplanetandroid.entity.BlackListEntity
import com.torvovex.secretplanetandroid.model.BlackListModel
import com.torvovex.secretplanetandroid.service.IBlackListView
import com.chad.library.adapter4.BaseQuickAdapter.OnItemChildClickListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class BlackListActivity : BaseActivity(), IBlackListView, View.OnClickListener {
    private val viewModel = BlackListModel(this)
    private val mDataList = ArrayList<BlackListEntity>()
    /**
     * Entries are keyed by the clicked position. A second click on the same position before its
     * reply arrives replaces the earlier entry.
     */
    private val mPendingUnblock = HashMap<Int, BlackListEntity>()

    private lateinit var mLlRoot: LinearLayout
    private lateinit var mIvBack: ImageView
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView: RecyclerView
    private val LOAD_MORE = 1
    private var REFRESH = 0
    private lateinit var mAdapter: BlackListRecyclerAdapter

    override fun initView() {

        mLlRoot = findViewById(R.id.mLlRoot)
        mIvBack = findViewById(R.id.mIvBack)

        mSmartRefreshLayout = findViewById(R.id.mSmartRefreshLayout)
        mRecyclerView = findViewById(R.id.mRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = BlackListRecyclerAdapter(mDataList)
        mRecyclerView.adapter = mAdapter

        mAdapter.setEmptyViewLayout(mSmartRefreshLayout.context, R.layout.layout_empty_default)
        mAdapter.isStateViewEnable = true
    }

    override fun initData() {
        mSmartRefreshLayout.setOnRefreshListener {
            //刷新

            viewModel.getBlackList(REFRESH)
            // This also closes the header after 5000 ms, marked as failed, so the spinner stops
            // even if no success callback comes. getBlackListSuccess closes it sooner when a reply
            // arrives.
            it.finishRefresh(5000,false,false)
        }

        mSmartRefreshLayout.setOnLoadMoreListener {
            //加载
            if (mDataList.size > 0) {
                viewModel.getBlackList(LOAD_MORE, mDataList.get(mDataList.size - 1).userid)
            } else {
                // With an empty list there is no cursor, so loading ends at once without sending a
                // request.
                it.finishLoadMore()
            }
        }

        viewModel.getBlackList(REFRESH)
    }

    override fun getBlackListSuccess(type: Int, t: BlackListEntity) {
        if (type == REFRESH) {
            mSmartRefreshLayout.finishRefresh()
            mDataList.clear()
            // A null or empty reply leaves the list cleared, so the adapter shows the empty layout
            // set in initView.
            if (t?.blackuserlist != null && t.blackuserlist!!.size > 0) {
                mDataList.addAll(t.blackuserlist!!)
            }
        } else {
            mSmartRefreshLayout.finishLoadMore()
            if (t?.blackuserlist != null && t.blackuserlist!!.size > 0) {
                mDataList.addAll(t.blackuserlist!!)
            }
        }

        mAdapter.notifyDataSetChanged()
    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mAdapter.addOnItemChildClickListener(
            R.id.mTvCancelBlack,
            OnItemChildClickListener { _, _, position ->
                mPendingUnblock[position] = mDataList.get(position)
                viewModel.unBlackUser(mDataList.get(position).userid, position)
            })
    }

    override fun unBlackUserSuccess(t: BlackListEntity, position: Int) {
        // The row is removed only on an "ok" reply, looked up by the user captured when it was clicked.
        val item = mPendingUnblock.remove(position)
        if (t.ret == "ok" && item != null) {
            // Example: clicking position 2 stores user X. If a row above it is removed first, X is
            // now at index 1, and this search finds index 1, where removing by the stored position
            // would hit a different row. The pending entry is dropped whatever ret says.
            val index = mDataList.indexOfFirst { it.userid == item.userid }
            if (index >= 0) {
                mDataList.removeAt(index)
                mAdapter.notifyItemRemoved(index)
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_black_list
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.mIvBack -> {
                this.finish()
            }
        }
    }

}
