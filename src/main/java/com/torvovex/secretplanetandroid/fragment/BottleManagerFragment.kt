/*
 * Shows the user's bottles in a pull-to-refresh RecyclerView and lets one be deleted through a
 * popup and then a confirmation dialog. BottleManagerModel gets this fragment as its callback
 * view, so results come back through getBottleManagerListSuccess and delBottleSuccess.
 * onViewCreated builds the adapter and popup before initListener wires them. mPosition carries the
 * tapped row from the popup to the delete request and its result.
 */
package com.torvovex.secretplanetandroid.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.BottleManagerRecyclerAdapter
import com.torvovex.secretplanetandroid.entity.BottleManagerEntity
import com.torvovex.secretplanetandroid.entity.DynamicStateEntity
import com.torvovex.secretplanetandroid.model.BottleManagerModel
import com.torvovex.secretplanetandroid.service.IBottleManagerView
import com.torvovex.secretplanetandroid.view.MyDialogFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class BottleManagerFragment : BaseFragment(), IBottleManagerView, View.OnClickListener {
    private lateinit var mRecyclerView:RecyclerView
    /**
     * The adapter holds this same list instance, so every change here must be followed by a notify
     * call on mAdapter.
     */
    private val mDataList=ArrayList<BottleManagerEntity>()
    private lateinit var mLinearLayoutManager:LinearLayoutManager
    private lateinit var mAdapter:BottleManagerRecyclerAdapter
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    /**
     * Built when the fragment is constructed, with the fragment itself as the receiver of list and
     * delete results.
     */
    private val viewModel= BottleManagerModel(this)
    /**
     * Compared with the type argument of getBottleManagerListSuccess to choose between replacing
     * the list and appending to it.
     */
    private val REFRESH=0
    private val LOADMORE=1
    private lateinit var mPopupWindow:PopupWindow
    /**
     * Index of the row whose more button was tapped last; both the delete request and the removal
     * after it read it.
     */
    private var mPosition=0
    private lateinit var mLlReport:LinearLayout
    private lateinit var mLlDel:LinearLayout

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view=inflater.inflate(R.layout.fragment_bottle_manager,container,false)
        mRecyclerView=view.findViewById(R.id.mRecyclerView)
        mSmartRefreshLayout=view.findViewById(R.id.mSmartRefreshLayout)
        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mLinearLayoutManager= LinearLayoutManager(context)
        mRecyclerView.layoutManager=mLinearLayoutManager
        mAdapter= BottleManagerRecyclerAdapter(mDataList)
        mRecyclerView.adapter=mAdapter
        mAdapter.setEmptyViewLayout(mSmartRefreshLayout.context,R.layout.layout_empty_default)
        // With the empty view enabled, a refresh that returns no bottles leaves mDataList cleared
        // and layout_empty_default is shown.
        mAdapter.isEmptyViewEnable=true
        viewModel.getBottleManagerList()
        //初始化popupWindow
        val contentView=LayoutInflater.from(context)
            .inflate(R.layout.popup_report,null)
        mPopupWindow= PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        mPopupWindow.isOutsideTouchable=true
        mLlReport=contentView.findViewById(R.id.mLlReport)
        mLlDel=contentView.findViewById(R.id.mLlDel)
        // The popup layout has both report and delete entries; only delete stays visible.
        mLlReport.visibility=View.GONE
        initListener()
    }

    private fun initListener() {
        mLlDel.setOnClickListener(this)
        mAdapter.addOnItemChildClickListener(R.id.mTvMore){ adapter, view, position ->
            mPosition=position
            mPopupWindow.showAsDropDown(view)
        }

        mSmartRefreshLayout.setOnRefreshListener {
            viewModel.getBottleManagerList()
            // Ends the refresh as failed after 5000 ms so the header stops even without a reply; a
            // successful result ends it sooner through finishRefresh().
            it.finishRefresh(5*1000,false,false)
        }
        mSmartRefreshLayout.setOnLoadMoreListener {
            // Paging uses the last loaded item's bottleid as the cursor; with an empty list no
            // request is sent and only the delayed finish runs.
            if(mDataList.size>0) {
                viewModel.getBottleManagerList(mDataList[mDataList.size - 1].bottleid, LOADMORE)
            }
            it.finishLoadMore(5*1000,false,false)
        }
    }


    override fun getBottleManagerListSuccess(t: BottleManagerEntity,type:Int) {
        if (type==REFRESH) {
            mSmartRefreshLayout.finishRefresh()
            mDataList.clear()
            // Refresh replaces everything: 10 shown items and a reply of 3 leaves 3, while load
            // more below turns 10 plus 5 into 15.
            t.bottlelist?.run {
                if(this.size>0){
                    mDataList.addAll(this)
                }
            }
        }else{
            mSmartRefreshLayout.finishLoadMore()
            t.bottlelist?.run {
                if(this.size>0){
                    mDataList.addAll(this)
                }
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        v?.run {
            when(id){
                R.id.mLlDel->{
                    MyDialogFragment.getInstance("确定删除？","取消","确定")
                        .setOnReportClickListener(object : MyDialogFragment.OnReportClickListener {
                            override fun onRightClick(text: String, dialogFragment: MyDialogFragment) {
                                super.onRightClick(text, dialogFragment)
                                // Runs only on the dialog's right button and reads the bottle at
                                // mPosition at that moment.
                                viewModel.delBottle(mDataList[mPosition].bottleid)
                            }
                        })
                        .setOutCancel(true)
                        .setMargin(60)
                        .show(childFragmentManager)
                }
            }
        }

    }

    override fun delBottleSuccess(t: DynamicStateEntity) {
        if(t.ret=="ok"){
            // The row is removed and the popup closed only when the reply's ret equals ok.
            mDataList.removeAt(mPosition)
            mAdapter.notifyItemRemoved(mPosition)
            mPopupWindow.dismiss()
        }
    }
}
