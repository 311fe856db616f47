/*
 * Shows a paged, pull-to-refresh list of followed users, where each row can be followed,
 * unfollowed or opened in a detail screen. The activity sends requests to FansModel and gets
 * results back through its IFansView callbacks. Those callbacks replace or extend mDataList, which
 * the adapter renders. A fresh list is requested on every onResume, and load-more passes the last
 * row's userid as a cursor. After a successful follow change, the row is redrawn and two EventBus
 * events are posted.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.FansRecyclerAdapter
import com.torvovex.secretplanetandroid.entity.FansEntity
import com.torvovex.secretplanetandroid.entity.RecommendedLikeEntity
import com.torvovex.secretplanetandroid.event.NotifyFollowDataEvent
import com.torvovex.secretplanetandroid.event.NotifyUserInfoEvent
import com.torvovex.secretplanetandroid.model.FansModel
import com.torvovex.secretplanetandroid.service.IFansView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus

class FollowActivity : BaseActivity(), View.OnClickListener, IFansView {

    private lateinit var mLlRoot: LinearLayout
    private lateinit var mIvBack: ImageView
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView: RecyclerView
    private val mDataList: ArrayList<FansEntity> = arrayListOf()
    private lateinit var mAdapter: FansRecyclerAdapter
    /**
     * Created with this activity as its IFansView, so the model's results arrive in the callback
     * methods below.
     */
    private val viewModel = FansModel(this)
    /**
     * REFRESH and LOAD_MORE are passed to getFollowList and come back as the type in
     * getFollowsListSuccess, where they decide between replacing and appending rows.
     */
    private var REFRESH = 0x00
    private val LOAD_MORE = 0x01

    override fun setLayoutId() = R.layout.activity_follow

    override fun initView() {
        mLlRoot = findViewById(R.id.mLlRoot)
        mIvBack = findViewById(R.id.mIvBack)
        mSmartRefreshLayout = findViewById(R.id.mSmartRefreshLayout)
        mRecyclerView = findViewById(R.id.mRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = FansRecyclerAdapter(mDataList)
        mRecyclerView.adapter = mAdapter
        // The empty layout appears whenever mDataList holds no rows, including after a refresh
        // that returns nothing.
        mAdapter.setEmptyViewLayout(mSmartRefreshLayout.context, R.layout.layout_empty_default)
        mAdapter.isEmptyViewEnable = true
    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mAdapter.addOnItemChildClickListener(R.id.mTvFollow) { adapter, view, position ->
            if (mDataList[position].ifollow.toBoolean()) {
                // The position is passed through so that followSuccess can update this same row.
                viewModel.unFollow(mDataList[position].userid, position)
            } else {
                viewModel.follow(mDataList[position].userid, position)
            }
        }
        mAdapter.addOnItemChildClickListener(R.id.mIvHeader) { adapter, view, position ->
            val intent = Intent()
            intent.setClass(this, UserDetailsActivity::class.java)
            intent.putExtra("id", mDataList[position].userid)
            startActivity(intent)
        }
    }

    override fun initData() {
        mSmartRefreshLayout.setOnRefreshListener {
            viewModel.getFollowList(REFRESH)
            // Ends the refresh spinner as failed after 5000 ms, unless getFollowsListSuccess ends
            // it first.
            it.finishRefresh(5000, false, false)
        }
        mSmartRefreshLayout.setOnLoadMoreListener {
            // Paging needs the last row's userid as a cursor, so with an empty list the spinner
            // just stops.
            if (mDataList.size > 0) {
                viewModel.getFollowList(LOAD_MORE, mDataList[mDataList.size - 1].userid)
                // Ends the load-more spinner as failed after 5000 ms if no result arrives first.
                it.finishLoadMore(5000, false, false)
            } else {
                it.finishLoadMore()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This also runs on first start, so the initial load and the reload after returning from
        // UserDetailsActivity follow the same path.
        viewModel.getFollowList(REFRESH)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mIvBack -> finish()
        }
    }

    override fun getFollowsListSuccess(type: Int, t: FansEntity) {
        // A refresh clears the rows even when followslist is null or empty. A load-more page that
        // is null or empty leaves the existing rows as they are.
        if (type == REFRESH) {
            mSmartRefreshLayout.finishRefresh()
            this.mDataList.clear()
            t.followslist?.let {
                if (it.size > 0) {
                    mDataList.addAll(it)
                }
            }
        } else {
            mSmartRefreshLayout.finishLoadMore()
            t.followslist?.let {
                if (it.size > 0) {
                    mDataList.addAll(it)
                }
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun getFansListSuccess(type: Int, t: FansEntity) {

    }

    override fun followSuccess(position: Int, b: Boolean, t: RecommendedLikeEntity) {
        // Only a ret of "ok" changes state. b is stored as "true" or "false", which the click
        // handler reads back with toBoolean, and the "mTvFollow" payload lets the adapter redraw
        // just that part of the row.
        if (t.ret == "ok") {
            mDataList[position].ifollow = b.toString()
            mAdapter.notifyItemChanged(position, "mTvFollow")
            EventBus.getDefault().post(NotifyFollowDataEvent().apply { hasNotifyData = true })
            EventBus.getDefault().post(NotifyUserInfoEvent().apply { hasNotifyData = true })
        }
    }
}
