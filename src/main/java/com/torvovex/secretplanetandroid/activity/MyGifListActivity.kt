/*
 * Shows the user's gift images in a three-column grid with pull-to-refresh and load-more.
 * MyGifListModel is built with this activity as its IMyGifListView, so each getGifList request
 * comes back through getGifListSuccess with the same type it was sent with. A refresh replaces
 * mDataList and decides whether the empty view shows. A load-more sends the id of the last item as
 * a cursor and appends the result. The adapter wraps mDataList itself, so every change to the list
 * is followed by notifyDataSetChanged.
 */
package com.torvovex.secretplanetandroid.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.GifListAdapter
import com.torvovex.secretplanetandroid.entity.GifListEntity
import com.torvovex.secretplanetandroid.model.MyGifListModel
import com.torvovex.secretplanetandroid.service.IMyGifListView
import com.torvovex.secretplanetandroid.util.ImageUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MyGifListActivity : BaseActivity(), View.OnClickListener, IMyGifListView {
    private lateinit var mIvBack: ImageView
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mRlEmpty: RelativeLayout

    private val mDataList = ArrayList<GifListEntity>()
    private lateinit var mAdapter: GifListAdapter
    /**
     * Request types passed to the model and returned in getGifListSuccess; any type other than
     * REFRESH is handled as an append.
     */
    private val LOAD_MORE = 1
    private var REFRESH = 0

    private val viewModel = MyGifListModel(this)
    override fun initView() {
        mIvBack = findViewById(R.id.mIvBack)
        mSmartRefreshLayout = findViewById(R.id.mSmartRefreshLayout)
        mRecyclerView = findViewById(R.id.mRecyclerView)
        mRlEmpty = findViewById(R.id.mRlEmpty)

        // Three columns per row.
        mRecyclerView.layoutManager = GridLayoutManager(this, 3)
        mAdapter = GifListAdapter(mDataList)
        mRecyclerView.adapter = mAdapter
    }

    /**
     * Must run after initView, because it uses mSmartRefreshLayout, which is only assigned there
     * (a lateinit read before that throws).
     */
    override fun initData() {
        mSmartRefreshLayout.setOnRefreshListener {
            viewModel.getGifList(REFRESH)
            it.finishRefresh(5000, false, false) //传入false表示刷新失败
        }
        mSmartRefreshLayout.setOnLoadMoreListener {
            if (mDataList.size > 0) {
                // The id of the last loaded item acts as the paging cursor for the next page.
                viewModel.getGifList(LOAD_MORE, mDataList[mDataList.size - 1].id)
            } else {
                // With nothing loaded there is no cursor, so no request is sent and the footer
                // closes after 1000 ms.
                it.finishLoadMore(1000)
            }
        }
        viewModel.getGifList(REFRESH)
    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
        // i is the adapter position, used directly as an index into mDataList; only that item's
        // giftpic2url is passed to the viewer.
        mAdapter.addOnItemChildClickListener(R.id.mMCItem) { _, _, i ->
            ImageUtils.lookImage(this, arrayListOf(mDataList[i].giftpic2url))
        }
    }

    override fun onClick(p0: View?) {
        p0?.let {
            when (it.id) {
                R.id.mIvBack -> finish()
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun getGifListSuccess(type: Int, t: GifListEntity) {
        // For example, a null or empty giftist clears the list and shows mRlEmpty, while a
        // non-empty one fills the list and hides it.
        if (type == REFRESH) {
            mSmartRefreshLayout.finishRefresh()
            mDataList.clear()
            t.giftist?.let {
                if (it.size > 0) {
                    mDataList.addAll(it)
                    mRlEmpty.visibility = View.GONE
                } else {
                    mRlEmpty.visibility = View.VISIBLE
                }
            } ?: let {
                mRlEmpty.visibility = View.VISIBLE
            }
        } else {
            // An empty or null page leaves the list and the empty view unchanged.
            mSmartRefreshLayout.finishLoadMore()
            t.giftist?.let {
                if (it.size > 0) {
                    mDataList.addAll(it)
                }
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_my_gif_list
    }
}
