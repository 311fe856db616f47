/*
 * Shows a paged list of bottle messages with pull-to-refresh and load-more. Row actions let the
 * user report or delete a bottle, open a profile or start a private chat. onViewCreated sets up
 * the list and the report/delete popup, then asks BottleMessageModel for the first page. The model
 * answers through the IBottleMessageView callbacks below. Tapping a row's menu stores that row in
 * mPosition, and the later report and delete actions both read it. Report reasons are fetched on
 * the first report tap and kept in mReportList for later taps.
 */
package com.torvovex.secretplanetandroid.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.activity.PrivateChatActivity
import com.torvovex.secretplanetandroid.activity.UserDetailsActivity
import com.torvovex.secretplanetandroid.adapter.BottleMessageRecyclerAdapter
import com.torvovex.secretplanetandroid.entity.BottleMessageEntity
import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.torvovex.secretplanetandroid.entity.DynamicStateEntity
import com.torvovex.secretplanetandroid.model.BottleMessageModel
import com.torvovex.secretplanetandroid.service.IBottleMessageView
import com.torvovex.secretplanetandroid.view.MyDialogFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class BottleMessageFragment : BaseFragment(), IBottleMessageView, View.OnClickListener {
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    private lateinit var mLinearLayoutManager: LinearLayoutManager
    private lateinit var mPopupWindow: PopupWindow
    private lateinit var mAdapter: BottleMessageRecyclerAdapter
    private val mDataList = ArrayList<BottleMessageEntity>()
    private lateinit var mLlReport: LinearLayout
    private lateinit var mLlDel: LinearLayout
    /**
     * The model gets this fragment as its view, so every server result comes back through the
     * *Success overrides.
     */
    private val viewModel = BottleMessageModel(this)
    /**
     * Type codes for list loads; getMessageBottleListSuccess clears the list only for REFRESH and
     * appends for any other value.
     */
    private val REFRESH = 0
    private val LOADMORE = 1
    /**
     * Adapter position of the row whose menu opened the popup; both delete and report act on
     * mDataList at this index.
     */
    private var mPosition = 0
    /**
     * Cached report reasons; while it is empty, a report tap fetches reasons instead of opening
     * the dialog.
     */
    private val mReportList = ArrayList<String>()
    override fun initView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        //初始化View
        val rootView: View = inflater.inflate(R.layout.fragment_bottle_message, container, false)
        mRecyclerView = rootView.findViewById(R.id.mRecyclerView)
        mSmartRefreshLayout = rootView.findViewById(R.id.mSmartRefreshLayout)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mLinearLayoutManager = LinearLayoutManager(context)
        mRecyclerView.layoutManager = mLinearLayoutManager
        mAdapter = BottleMessageRecyclerAdapter(mDataList)
        mRecyclerView.adapter = mAdapter
        // The adapter shows this empty layout whenever mDataList has no items, for example after a
        // refresh that returns no bottles.
        mAdapter.setEmptyViewLayout(mSmartRefreshLayout.context, R.layout.layout_empty_default)
        mAdapter.isEmptyViewEnable = true
        mSmartRefreshLayout.setOnRefreshListener {
            viewModel.getMessageBottleList()
            // Fallback that ends the spinner after 5000 ms as failed; a successful response calls
            // finishRefresh() sooner.
            it.finishRefresh(5000, false, false)
        }
        mSmartRefreshLayout.setOnLoadMoreListener {
            // Load the next page after the last picked bottle
            if (mDataList.size > 0) {
                // The pickid of the last loaded bottle is the cursor for the next page. With an
                // empty list no request is sent and only the 5000 ms fallback ends the spinner.
                viewModel.getMessageBottleList(
                    mDataList[mDataList.size - 1].pickid,
                    LOADMORE,
                )
            }
            it.finishLoadMore(5000, false, false)
        }
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_report, null)
        mPopupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Lets a touch outside the popup dismiss it.
        mPopupWindow.isOutsideTouchable = true
        mLlReport = contentView.findViewById(R.id.mLlReport)
        mLlDel = contentView.findViewById(R.id.mLlDel)
        // First load, sent once the list and the popup exist so the callback can fill them.
        viewModel.getMessageBottleList()
        initListener()
    }

    private fun initListener() {
        mLlReport.setOnClickListener(this)
        mLlDel.setOnClickListener(this)
        mAdapter.addOnItemChildClickListener(R.id.mTvMenu) { _, view, position ->
            mPosition = position
            mPopupWindow.showAsDropDown(view)
        }
        mAdapter.addOnItemChildClickListener(R.id.mIvImage1) { _, _, i ->
            if (mDataList[i].bottleanonymousflag != 0) {
                return@addOnItemChildClickListener
            }
            if (mDataList[i].ismybottle == 0) {
                context?.let {
                    val intent = Intent()
                    intent.setClass(it,UserDetailsActivity::class.java)
                    intent.putExtra("id",mDataList[i].bottleuserid)
                    startActivity(intent)
                }
            }

        }
        mAdapter.addOnItemChildClickListener(R.id.mCvPrivate) { _, _, i ->
            context?.let {
                // Chat with the other side: the thrower of a picked bottle, or the picker of my own bottle
                if (mDataList[i].ismybottle == 0) {
                    // The thrower of a picked anonymous bottle cannot be chatted with, so this tap
                    // does nothing.
                    if (mDataList[i].bottleanonymousflag == 0) {
                        PrivateChatActivity.getInstance(
                            it,
                            mDataList[i].bottleuserid,
                            101,
                            "",
                            mDataList[i].bottleusernickname,
                            mDataList[i].bottleuserheadimageurl,
                            mDataList[i].bottleusergender
                        )
                    }
                } else {
                    PrivateChatActivity.getInstance(
                        it,
                        mDataList[i].pickuserid,
                        101,
                        "",
                        mDataList[i].pickusernickname,
                        mDataList[i].pickuserheadimageurl,
                        mDataList[i].pickusergender
                    )
                }
            }
        }
    }

    override fun getMessageBottleListSuccess(t: BottleMessageEntity, type: Int) {
        // A refresh replaces the list and load-more appends to it. A null or empty bottlelist adds
        // nothing, so an empty refresh leaves the empty view showing.
        if (type == REFRESH) {
            mSmartRefreshLayout.finishRefresh()
            mDataList.clear()
            t.bottlelist?.let { if (it.size > 0) mDataList.addAll(it) }
        } else {
            mSmartRefreshLayout.finishLoadMore()
            t.bottlelist?.let { if (it.size > 0) mDataList.addAll(it) }
        }
        // Notifies a full change because a refresh may replace every row.
        mAdapter.notifyDataSetChanged()
    }

    override fun onClick(p0: View?) {
        p0?.apply {
            when (id) {
                R.id.mLlReport -> {
                    // Fetches reasons on first use. getReportReasonListSuccess then fills the
                    // cache and opens the dialog itself.
                    if (mReportList.size <= 0) {
                        viewModel.getReportReasonList()
                    } else {
                        showReportDialog()
                    }
                }
                R.id.mLlDel -> {
                    // Asks for confirmation first. Only the right button sends the delete; the
                    // left one does just the default handling.
                    MyDialogFragment.getInstance(
                        "确定删除？",
                        "取消",
                        "确定"
                    )
                        .setOnReportClickListener(object :
                            MyDialogFragment.OnReportClickListener {
                            override fun onLeftClick(
                                text: String,
                                dialogFragment: MyDialogFragment
                            ) {
                                super.onLeftClick(text, dialogFragment)
                            }

                            override fun onRightClick(
                                text: String,
                                dialogFragment: MyDialogFragment
                            ) {
                                super.onRightClick(text, dialogFragment)
                                // Sends the delete request only. The row stays in the list until
                                // delBottleSuccess sees "ok".
                                viewModel.delBottle(mDataList[mPosition].pickid)
                            }
                        })
                        .setOutCancel(true)
                        .setMargin(60)
                        .show(childFragmentManager)
                }
            }
        }
    }

    private fun showReportDialog() {
        // Closes the menu popup so it does not stay over the report dialog.
        mPopupWindow.dismiss()
        val instance = ReportDialogFragment.getInstance(mReportList)
        // Size in dp: full screen width, and screen height less 280 dp. For example, a 2400 px
        // tall screen at density 3 is 800 dp, which gives 520 dp.
        instance.setSize(
            SizeUtils.px2dp(ScreenUtils.getAppScreenWidth().toFloat()),
            SizeUtils.px2dp(ScreenUtils.getAppScreenHeight().toFloat()) - 280
        )
        instance.showBottom = true
        instance
            .setOnReportClickListener(object : ReportDialogFragment.OnReportCommitListener {
                override fun onCommitClick(
                    text: String,
                    detail: String,
                    dialogFragment: ReportDialogFragment
                ) {
                    super.onCommitClick(text, detail, dialogFragment)
                    // Reports the bottle at mPosition by its pickid, with the chosen reason and
                    // the detail text the user typed.
                    viewModel.reportBottle(
                        text,
                        detail,
                        mDataList[mPosition].pickid,
                        ""
                    )
                }
            })
        instance.show(childFragmentManager)
    }

    override fun delBottleSuccess(t: DynamicStateEntity) {
        // Only an "ok" reply removes the row. notifyItemRemoved shifts the rows below it. The
        // popup is dismissed here, so it stays open if the delete fails.
        if (t.ret == "ok") {
            mDataList.removeAt(mPosition)
            mAdapter.notifyItemRemoved(mPosition)
            mPopupWindow.dismiss()
        }
    }

    override fun reportBottleSuccess(t: BottleReportEntity) {
        if (t.ret == "ok") {
            // On failure the server's error text is shown instead of the success message.
            ToastUtils.showLong("举报成功")
        } else {
            ToastUtils.showLong(t.error)
        }

    }

    override fun getReportReasonListSuccess(t: BottleReportEntity) {
        // A null or empty reason list caches nothing and opens no dialog, so the next report tap
        // asks the server again.
        t.reportreasonlist?.apply {
            if (size > 0) {
                mReportList.clear()
                mReportList.addAll(this)
                showReportDialog()
            }
        }
    }
}
