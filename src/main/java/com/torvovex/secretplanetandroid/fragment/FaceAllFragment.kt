/*
 * Shows a four-column grid of face entries that FaceAllModel loads page by page, with
 * pull-to-refresh, load-more and search. The fragment passes itself to the model as IFaceAllView,
 * and getFansListSuccess and collectExpressionSuccess receive the results. Both results update
 * mDataList, the same list the adapter shows. A refresh replaces the list and toggles the empty
 * layout, while load-more appends, using the last item's id as the cursor. A tap forwards the
 * item's id, url and name to the listener, and a long press opens a popup whose add row calls
 * collectExpression.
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

class FaceAllFragment : BaseFragment(), IFaceAllView {
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView: RecyclerView
    private val mDataList = arrayListOf<FaceEntity>()
    private lateinit var mAdapter: FaceRecyclerAdapter
    private var mListener: OnClickFaceAllListener? = null
    /**
     * Built with this fragment as its view, so the model exists before any view is inflated.
     */
    private val viewModel = FaceAllModel(this)
    /**
     * REFRESH and LOAD_MORE are the type passed to getAllFaceList; getFansListSuccess treats any
     * type other than REFRESH as load-more.
     */
    private var REFRESH = 0
    private val LOAD_MORE = 1
    private lateinit var mPopupWindow: PopupWindow
    /**
     * Keeps the last search so later refreshes and load-more requests use the same filter.
     */
    private var mSearchText = ""

    companion object {
        /**
         * The title is stored in the arguments under the key "title".
         */
        fun getInstance(title: String = ""): FaceAllFragment {
            val fragment = FaceAllFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_face_mine, container, false)
        mSmartRefreshLayout = view.findViewById(R.id.mSmartRefreshLayout)
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        mEmptyLayout = view.findViewById(R.id.mEmptyLayout)
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_face_all, null)
        // The popup is 180dp wide and its height wraps its content; touching outside it dismisses
        // it.
        mPopupWindow = PopupWindow(contentView, SizeUtils.dp2px(180f), ViewGroup.LayoutParams.WRAP_CONTENT)
        mPopupWindow.isOutsideTouchable = true
        mLlAdd = contentView.findViewById(R.id.mLlAdd)
        mLlDel = contentView.findViewById(R.id.mLlDel)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRecyclerView.layoutManager = GridLayoutManager(context, 4)
        mAdapter = FaceRecyclerAdapter(mDataList)
        mRecyclerView.adapter = mAdapter

        mSmartRefreshLayout.setOnRefreshListener {
            viewModel.getAllFaceList(REFRESH, mSearchText)
            // Closes the header after 5000 ms if no result arrives sooner; getFansListSuccess
            // closes it as soon as a refresh result comes back.
            it.finishRefresh(5000, false, false)
        }
        mSmartRefreshLayout.setOnLoadMoreListener {
            // Next page starts after the id of the last loaded item
            if (mDataList.size > 0)
                // With 20 items loaded, the cursor is mDataList[19].id; with no items there is no
                // cursor, so the footer is just closed.
                viewModel.getAllFaceList(LOAD_MORE, mSearchText, mDataList[mDataList.size - 1].id)
            else
                it.finishLoadMore()
        }
        viewModel.getAllFaceList(REFRESH, mSearchText)

        // The position indexes mDataList directly, which is the list the adapter holds.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            mListener?.onClick(mDataList[position].id, mDataList[position].url, mDataList[position].name)
        }

        mAdapter.setOnItemLongClickListener { adapter, view, position ->
            showPop(position, view)
            // Returning true consumes the long press.
            return@setOnItemLongClickListener true
        }
    }

    fun searchFace(text: String) {
        mSearchText = text
        viewModel.getAllFaceList(REFRESH, text)
    }

    private lateinit var mLlAdd: LinearLayout
    private lateinit var mLlDel: LinearLayout
    private lateinit var mEmptyLayout: RelativeLayout
    private fun showPop(position: Int, view: View) {
        // Only the add row is shown here; the delete row is hidden.
        mLlAdd.visibility = View.VISIBLE
        mLlDel.visibility = View.GONE
        // Show the popup above the pressed item
        mPopupWindow.showAsDropDown(
            view, view.width / 2 - SizeUtils.dp2px(50f), -(view.height + SizeUtils.dp2px(35f)), Gravity.CENTER
        )

        // The listener is set again on every showPop, so it captures the position of the item just
        // pressed.
        mLlAdd.setOnClickListener {
            viewModel.collectExpression(mDataList[position].id)
            mPopupWindow.dismiss()
        }
    }


    override fun getFansListSuccess(type: Int, t: FaceEntity) {
        if (type == REFRESH) {
            mSmartRefreshLayout.finishRefresh()
            // Clearing first makes a refresh replace the list; a null or empty result shows the
            // empty layout instead.
            mDataList.clear()
            val list = t.expressionlist
            if (list != null && list.size > 0) {
                mEmptyLayout.visibility = View.GONE
                mDataList.addAll(list)
            } else
                mEmptyLayout.visibility = View.VISIBLE
        } else {
            mSmartRefreshLayout.finishLoadMore()
            // A null or empty page leaves the list unchanged, but the footer is still closed.
            t.expressionlist?.let {
                if (it.size > 0) {
                    mDataList.addAll(it)
                }
            }
        }
        // The whole grid is redrawn because either branch may change the list size.
        mAdapter.notifyDataSetChanged()
    }

    fun setOnClickListener(listener: OnClickFaceAllListener) {
        this.mListener = listener
    }

    override fun collectExpressionSuccess(t: FaceEntity) {
        // A ret of "ok" counts as success and lets the host react through onClickAdd; otherwise
        // the error text is shown.
        if (t.ret == "ok") {
            ToastUtils.showToast(context, "收藏成功")
            mListener?.onClickAdd()
        } else ToastUtils.showToast(context, "${t.error}")
    }

    override fun unCollectExpressionSuccess(t: FaceEntity) {

    }

}
