/*
 * Shows the user's own collected faces in a four-column grid and lets them remove one with a long
 * press. FaceAllModel does the loading and calls back into this fragment through IFaceAllView.
 * Pull-to-refresh requests a fresh first page, and load-more passes the last item's id so the next
 * page follows on. Both kinds of result arrive in getFansListSuccess, which fills mDataList, the
 * same list the adapter displays. The views assigned in initView must exist before onViewCreated
 * uses them.
 */
package com.torvovex.secretplanetandroid.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.FaceRecyclerAdapter
import com.torvovex.secretplanetandroid.entity.FaceEntity
import com.torvovex.secretplanetandroid.model.FaceAllModel
import com.torvovex.secretplanetandroid.service.IFaceAllView
import com.luck.picture.lib.utils.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class FaceMineFragment : BaseFragment(), IFaceAllView {

    /**
     * Request types passed to getMineFaceList and handed back as the type in getFansListSuccess,
     * which branches on them.
     */
    private var REFRESH = 0
    private val LOAD_MORE = 1
    private var mListener: OnClickFaceMineListener? = null
    private val mDataList = ArrayList<FaceEntity>()
    /**
     * Built when the field is initialized, with this fragment as the callback target for results.
     */
    private val viewModel =
        FaceAllModel(this)
    private lateinit var mAdapter: FaceRecyclerAdapter
    private lateinit var mEmptyLayout: RelativeLayout
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mPopupWindow: PopupWindow
    private lateinit var mLlAdd: LinearLayout
    private lateinit var mLlDel: LinearLayout

    companion object {
        /**
         * The title goes into the arguments under the key "title" and defaults to empty.
         */
        fun getInstance(title: String = ""): FaceMineFragment {
            val fragment = FaceMineFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_face_mine, container, false
        )
        mSmartRefreshLayout = view.findViewById(R.id.mSmartRefreshLayout)
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        mEmptyLayout = view.findViewById(R.id.mEmptyLayout)

        // One popup is built per view creation and reused for every long press.
        val view4: View =
            LayoutInflater.from(context).inflate(R.layout.popup_face_all, null)
        mPopupWindow = PopupWindow(view4, SizeUtils.dp2px(180f), LinearLayout.LayoutParams.WRAP_CONTENT)
        mPopupWindow.isOutsideTouchable = true
        mLlAdd = view4.findViewById(R.id.mLlAdd)
        mLlDel = view4.findViewById(R.id.mLlDel)

        return view
    }

    fun refresh() {
        viewModel.getMineFaceList(REFRESH)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRecyclerView.layoutManager = GridLayoutManager(context, 4)
        mAdapter = FaceRecyclerAdapter(
            mDataList
        )
        mRecyclerView.adapter = mAdapter
        mSmartRefreshLayout.setOnRefreshListener { refreshLayout ->
            viewModel.getMineFaceList(REFRESH)
            // Closes the header after 5000 ms as unsuccessful if no result has arrived, while
            // getFansListSuccess closes it sooner on success.
            refreshLayout.finishRefresh(5000,false,false)
        }
        mSmartRefreshLayout.setOnLoadMoreListener { refreshLayout ->
            if (mDataList.size > 0) {
                viewModel.getMineFaceList(LOAD_MORE, mDataList[mDataList.size - 1].id)
            } else {
                refreshLayout.finishLoadMore()
            }
        }
        viewModel.getMineFaceList(REFRESH)
        // Passes the tapped item's id, url and name to the listener, and does nothing if none is
        // set.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            mListener?.onClick(mDataList[position].id, mDataList[position].url, mDataList[position].name)
        }
        mAdapter.setOnItemLongClickListener { adapter, view, position ->
            showPop(position, view)
            // Returning true consumes the long press.
            return@setOnItemLongClickListener true
        }
    }

    private fun showPop(position: Int, view: View) {
        mLlAdd.visibility = View.GONE
        mLlDel.visibility = View.VISIBLE
        // A y offset of -(item height + 35dp) places the popup above the pressed item, and the x
        // offset shifts it to half the item width minus 50dp.
        mPopupWindow.showAsDropDown(view, view.width / 2 - SizeUtils.dp2px(50f), -(view.height + SizeUtils.dp2px(35f)), Gravity.CENTER)

        // The click handler is reassigned on each show so it uses the current position. The item
        // is removed locally at once, without waiting for the server's reply.
        mLlDel.setOnClickListener {
            viewModel.unCollectExpression(mDataList[position].id)
            mDataList.removeAt(position)
            mAdapter.notifyItemRemoved(position)
            mPopupWindow.dismiss()
            if (mDataList.size <= 0) {
                mEmptyLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only a reply whose ret is not "ok" gives feedback, as a toast showing its error.
     */
    override fun unCollectExpressionSuccess(t: FaceEntity) {
        if (t.ret != "ok") {
            ToastUtils.showToast(context, "${t.error}")
        }
    }

    override fun getFansListSuccess(type: Int, t: FaceEntity) {
        // A refresh replaces the list and shows the empty layout for a null or empty result, while
        // a load-more only appends.
        if (type == REFRESH) {
            mSmartRefreshLayout.finishRefresh()
            mDataList.clear()
            if (t.expressionlist == null || t.expressionlist!!.size <= 0) {
                mEmptyLayout.visibility = View.VISIBLE
            } else {
                mDataList.addAll(t.expressionlist!!)
                mEmptyLayout.visibility = View.GONE
            }
        } else {
            mSmartRefreshLayout.finishLoadMore()
            if (t.expressionlist != null && t.expressionlist!!.size > 0) {
                mDataList.addAll(t.expressionlist!!)
            }
        }
        // The whole list is rebound after either branch.
        mAdapter.notifyDataSetChanged()
    }

    fun setOnClickListener(listener: OnClickFaceMineListener) {
        mListener = listener
    }

    /**
     * Left empty because this fragment never collects faces.
     */
    override fun collectExpressionSuccess(t: FaceEntity) {
    }
}
