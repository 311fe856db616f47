/*
 * Shows a paged list of bill records in a pull-to-refresh list, for the bill kind chosen by the
 * title argument. The view is built first, the title is read, and then MyBillModel is asked for
 * the first page. The model answers through getBillDataSuccess, which gets back the REFRESH or
 * LOADMORE code it was sent. A refresh replaces mDataList and a load-more appends to it. The
 * adapter holds that same list, so it is told to redraw after each change. Loading more sends the
 * billid of the last shown row as the cursor for the next page.
 */
package com.torvovex.secretplanetandroid.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.MyBillRecyclerAdapter
import com.torvovex.secretplanetandroid.entity.MyBillEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.model.MyBillModel
import com.torvovex.secretplanetandroid.service.IMyBillView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MyBillFragment : BaseFragment(), View.OnClickListener, IMyBillView {

    companion object {
        /**
         * Stores the title under the "title" key; initView reads it back, and getData compares it
         * with string resources to choose the bill kind.
         */
        fun getInstance(title: String = ""): MyBillFragment {
            val fragment = MyBillFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Request codes passed to the model and handed back in getBillDataSuccess to tell a replace
     * from an append.
     */
    private var REFRESH: Int = 0
    private val LOADMORE: Int = 1
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: MyBillRecyclerAdapter
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    /**
     * The adapter gets this same list by reference, so edits here appear after
     * notifyDataSetChanged.
     */
    private val mDataList = ArrayList<MyBillEntity>()
    private val viewModel = MyBillModel(this)
    private var mTitle: String = ""

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_my_bill, container, false)
        arguments?.let {
            mTitle = it.getString("title").getNotEmptyString()
        }
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        mSmartRefreshLayout = view.findViewById(R.id.mSmartRefreshLayout)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = MyBillRecyclerAdapter(mDataList)
        mRecyclerView.adapter = mAdapter
        mAdapter.setEmptyViewLayout(mRecyclerView.context, R.layout.layout_empty_default)
        mAdapter.isEmptyViewEnable = true
        mSmartRefreshLayout.setOnRefreshListener {
            getData(REFRESH)
            // Closes the refresh header as failed after 5000 ms if no answer comes;
            // getBillDataSuccess closes it sooner when data arrives.
            it.finishRefresh(5000, false, false)
        }
        mSmartRefreshLayout.setOnLoadMoreListener {
            // With rows shown, the last row's billid is the cursor; with no rows, an empty cursor
            // is sent.
            if (mDataList.size > 0) {
                getData(LOADMORE, mDataList[mDataList.size - 1].billid)
            } else {
                getData(LOADMORE)
            }
        }
        getData(REFRESH)
    }


    private fun getData(type: Int, lastBottleId: String = "") {
        // A title equal to obtain_bill sends kind 2, and cost_bill sends kind 1; any other title
        // sends no request at all.
        when (mTitle) {
            getString(R.string.obtain_bill) -> {
                viewModel.getBillData(2, lastBottleId, type)
            }
            getString(R.string.cost_bill) -> {
                viewModel.getBillData(1, lastBottleId, type)
            }
        }
    }

    override fun getBillDataSuccess(t: MyBillEntity, type: Int) {
        // On refresh the list is cleared first, so a null or empty billlist leaves the empty view
        // showing; on load more, a null or empty page leaves the rows as they were.
        if (type == REFRESH) {
            mSmartRefreshLayout.finishRefresh()
            mDataList.clear()
            t.billlist?.let {
                if (it.size > 0) {
                    mDataList.addAll(it)
                }
            }
        } else {
            mSmartRefreshLayout.finishLoadMore()
            t.billlist?.let {
                if (it.size > 0) {
                    mDataList.addAll(it)
                }
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
        }
    }

    fun moveToPosition(position: Int) {
        // Positions at or past the row count are ignored, for example position 5 with 5 rows.
        if (mDataList.size > position) {
            mRecyclerView.smoothScrollToPosition(position)
        }
    }


}
