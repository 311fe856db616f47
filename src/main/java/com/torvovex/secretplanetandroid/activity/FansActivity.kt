/*
 * Lists the user's followers in a paged list with pull-to-refresh and load-more, and lets each row
 * be followed or unfollowed or opened as a user detail page. `FansModel` fetches pages tagged
 * `REFRESH` or `LOAD_MORE` and answers through `getFansListSuccess`. That callback replaces or
 * extends `mDataList`, the same list the adapter displays, then redraws it. Follow taps go through
 * `follow` or `unFollow` and return in `followSuccess`, which updates that row's `ifollow` text
 * and posts two EventBus events.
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

class FansActivity : BaseActivity(), View.OnClickListener, IFansView {

    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    private lateinit var mAdapter: FansRecyclerAdapter
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mIvBack: ImageView
    private lateinit var mLlRoot: LinearLayout
    /**
     * `REFRESH` (0) and `LOAD_MORE` (1) are passed to `getFansList` and come back as `type`, which
     * decides between replacing the list and appending to it.
     */
    private var REFRESH = 0
    private val LOAD_MORE = 1
    /**
     * This list instance is handed to the adapter, so every change to it must be followed by a
     * notify call.
     */
    private val mDataList = ArrayList<FansEntity>()
    private val viewModel = FansModel(this)

    override fun setLayoutId() = R.layout.activity_fans

    override fun initView() {
        mLlRoot = findViewById(R.id.mLlRoot)
        mIvBack = findViewById(R.id.mIvBack)
        mSmartRefreshLayout = findViewById(R.id.mSmartRefreshLayout)
        mRecyclerView = findViewById(R.id.mRecyclerView)

        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = FansRecyclerAdapter(mDataList)
        mRecyclerView.adapter = mAdapter
        // With the state view enabled, the empty layout is shown whenever `mDataList` is empty.
        mAdapter.setEmptyViewLayout(mSmartRefreshLayout.context, R.layout.layout_empty_default)
        mAdapter.isStateViewEnable = true
    }

    override fun initData() {
        mSmartRefreshLayout.setOnRefreshListener { refreshLayout ->
            viewModel.getFansList(REFRESH)
            // This ends the refresh animation after 5000 ms, marked unsuccessful, unless
            // `getFansListSuccess` finishes it sooner.
            refreshLayout.finishRefresh(5000, false, false)
        }
        mSmartRefreshLayout.setOnLoadMoreListener {
            // Load-more pages continue from the last row's userid; with 20 rows,
            // `mDataList[19].userid` is sent. With no rows, no request is made and the spinner is
            // just stopped.
            if (mDataList.size > 0) {
                viewModel.getFansList(LOAD_MORE, mDataList[mDataList.size - 1].userid)
            } else {
                mSmartRefreshLayout.finishLoadMore()
            }
        }
        viewModel.getFansList(REFRESH)
    }

    override fun getFansListSuccess(type: Int, t: FansEntity) {
        if (type == REFRESH) {
            mSmartRefreshLayout.finishRefresh()
            // On a refresh the old rows are dropped first, so a null or empty `fanslist` leaves
            // the list empty and the empty view appears.
            mDataList.clear()
            t.fanslist?.apply {
                if (size > 0) mDataList.addAll(t.fanslist!!)
            }
        } else {
            // On a load-more the new page is appended; an empty page adds nothing but still stops
            // the spinner.
            mSmartRefreshLayout.finishLoadMore()
            t.fanslist?.apply {
                if (size > 0) mDataList.addAll(t.fanslist!!)
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mAdapter.addOnItemChildClickListener(R.id.mTvFollow) { _, _, position ->
            if (mDataList[position].ifollow?.toBoolean() == true) {
                viewModel.unFollow(mDataList[position].userid, position)
            } else {
                viewModel.follow(mDataList[position].userid, position)
            }
        }
        mAdapter.addOnItemChildClickListener(R.id.mIvHeader) { _, _, position ->
            val intent = Intent()
            intent.setClass(this, UserDetailsActivity::class.java)
            intent.putExtra("id", mDataList[position].userid)
            this@FansActivity.startActivity(intent)
        }
    }

    /**
     * `position` is the index captured at tap time and is used directly into `mDataList`; nothing
     * changes unless `ret` is "ok".
     */
    override fun followSuccess(position: Int, isFollow: Boolean, t: RecommendedLikeEntity) {
        if (t.ret == "ok") {
            mDataList[position].ifollow = isFollow.toString()
            // Passing the "mTvFollow" payload asks the adapter for a partial rebind of that one
            // row instead of a full redraw.
            mAdapter.notifyItemChanged(position,"mTvFollow")
            // These events tell other screens listening on the default bus that follow data and
            // user info have changed.
            EventBus.getDefault().post(NotifyFollowDataEvent().apply { this.hasNotifyData = true })
            EventBus.getDefault().post(NotifyUserInfoEvent().apply { this.hasNotifyData = true })
        }
    }

    override fun getFollowsListSuccess(type: Int, t: FansEntity) {

    }

    override fun onClick(v: View?) {
        v?.apply {
            when (id) {
                R.id.mIvBack -> {
                    finish()
                }
            }
        }
    }
}
