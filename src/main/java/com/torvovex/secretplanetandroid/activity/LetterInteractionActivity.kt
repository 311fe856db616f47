/*
 * Shows a paged list of bottle interactions for the id passed in the intent, and offers per-item
 * actions: opening a profile, starting a private chat, deleting and reporting. A list request,
 * delete or report goes through BottleMessageModel, and results come back through the
 * IBottleMessageView callbacks that this activity overrides. The adapter is built over mDataList,
 * so every change to that list must be followed by an adapter notification. The item menu records
 * mPosition before showing the popup, and the delete and report actions later use that index.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.BottleMessageRecyclerAdapter
import com.torvovex.secretplanetandroid.entity.BottleMessageEntity
import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.torvovex.secretplanetandroid.entity.DynamicStateEntity
import com.torvovex.secretplanetandroid.fragment.ReportDialogFragment
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.model.BottleMessageModel
import com.torvovex.secretplanetandroid.service.IBottleMessageView
import com.torvovex.secretplanetandroid.view.MyDialogFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Must be created through initView before initListener or initData run, since those use the
 * lateinit views, adapter and popup.
 */
class LetterInteractionActivity : BaseActivity(), IBottleMessageView, View.OnClickListener {
    private lateinit var mIvBack: ImageView
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout

    private lateinit var mLinearLayoutManager: LinearLayoutManager
    private lateinit var mAdapter: BottleMessageRecyclerAdapter
    private lateinit var mPopupWindow: PopupWindow
    private lateinit var mLlReport: LinearLayout
    private lateinit var mLlDel: LinearLayout

    /**
     * Shared with the adapter as its backing list; refresh replaces its contents and load-more
     * appends to them.
     */
    private val mDataList = ArrayList<BottleMessageEntity>()
    /**
     * Index of the item whose menu was last opened; delete, report and the removal after a delete
     * all read it.
     */
    private var mPosition = 0
    private lateinit var mId: String
    private val viewModel = BottleMessageModel(this)
    /**
     * Passed to the model as the request type and echoed back to getMessageBottleListSuccess,
     * which uses it to choose between replacing and appending.
     */
    private var REFRESH = 0
    private val LOADMORE = 1
    /**
     * Cached report reasons; while it is empty, the first report tap fetches them instead of
     * opening the dialog.
     */
    private val mReportList = ArrayList<String>()

    override fun setLayoutId(): Int {
        return R.layout.activity_letter_interaction
    }

    override fun initView() {
        mIvBack = findViewById(R.id.mIvBack)
        mRecyclerView = findViewById(R.id.mRecyclerView)
        mSmartRefreshLayout = findViewById(R.id.mSmartRefreshLayout)

        mLinearLayoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = mLinearLayoutManager
        mAdapter = BottleMessageRecyclerAdapter(mDataList)
        mRecyclerView.adapter = mAdapter
        // The empty layout appears only because isStateViewEnable is switched on below.
        mAdapter.setEmptyViewLayout(
            mSmartRefreshLayout.context,
            R.layout.layout_empty_letter_interaction
        )
        mAdapter.isStateViewEnable = true

        val popView = LayoutInflater.from(this).inflate(R.layout.popup_report, null)
        mPopupWindow = PopupWindow(popView, WRAP_CONTENT, WRAP_CONTENT)
        // Lets a tap outside the popup dismiss it, so a menu opened by mistake can be closed
        // without choosing an action.
        mPopupWindow.isOutsideTouchable = true
        mLlReport = popView.findViewById(R.id.mLlReport)
        mLlDel = popView.findViewById(R.id.mLlDel)
    }

    override fun initData() {
        mId = getNotEmptyString(intent.getStringExtra("id"))
        viewModel.getInteractiveBottleList(mId, REFRESH)
    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mLlReport.setOnClickListener(this)
        mLlDel.setOnClickListener(this)

        // Records the tapped row before showing the popup so the popup actions know which item
        // they act on.
        mAdapter.addOnItemChildClickListener(R.id.mTvMenu) { _, view, position ->
            mPosition = position
            mPopupWindow.showAsDropDown(view)
        }
        mAdapter.addOnItemChildClickListener(R.id.mIvImage1) { _, view, position ->
            if (mDataList[position].bottleanonymousflag != 0) return@addOnItemChildClickListener
            if (mDataList[position].ismybottle == 0) {
                val intent = Intent()
                intent.setClass(this, UserDetailsActivity::class.java)
                intent.putExtra("id", mDataList[position].bottleuserid)
                startActivity(intent)
            }
        }
        // For someone else's bottle, the chat goes to the bottle's sender and is skipped if that
        // bottle is anonymous. For the user's own bottle, the chat goes to the user who picked it,
        // with no anonymity check.
        mAdapter.addOnItemChildClickListener(R.id.mCvPrivate) { _, view, position ->
            if (mDataList[position].ismybottle == 0) {
                if (mDataList[position].bottleanonymousflag != 0) return@addOnItemChildClickListener
                PrivateChatActivity.getInstance(
                    this,
                    mDataList[position].bottleuserid,
                    101,
                    "",
                    mDataList[position].bottleusernickname,
                    mDataList[position].bottleuserheadimageurl,
                    mDataList[position].bottleusergender
                )
            } else {
                PrivateChatActivity.getInstance(
                    this,
                    mDataList[position].pickuserid,
                    101,
                    "",
                    mDataList[position].pickusernickname,
                    mDataList[position].pickuserheadimageurl,
                    mDataList[position].pickusergender
                )
            }
        }

        mSmartRefreshLayout.setOnRefreshListener {
            viewModel.getInteractiveBottleList(mId, REFRESH)
            // Sets a 5000 ms fallback that ends the refresh as failed; a successful response ends
            // it sooner through finishRefresh in the success callback.
            it.finishRefresh(5000, false, false)
        }
        mSmartRefreshLayout.setOnLoadMoreListener {
            // the last item's pick id is the cursor for the next page
            if (mDataList.size > 0) {
                viewModel.getInteractiveBottleList(mId, LOADMORE, mDataList[mDataList.size - 1].pickid)
            }
            it.finishLoadMore(5000, false, false)
        }
    }

    override fun onClick(v: View?) {
        v?.run {
            when (id) {
                R.id.mIvBack -> {
                    finish()
                }
                R.id.mLlDel -> {
                    // The popup stays open while the confirm dialog is shown and is dismissed only
                    // after a successful delete.
                    MyDialogFragment.getInstance("确定删除？", "取消", "确定")
                        .setOnReportClickListener(object : MyDialogFragment.OnReportClickListener {
                            override fun onRightClick(s: String, fragment: MyDialogFragment) {
                                super.onRightClick(s, fragment)
                                viewModel.delBottle(mDataList[mPosition].pickid)
                            }
                        }).setOutCancel(true).setMargin(60).show(supportFragmentManager)
                }
                R.id.mLlReport -> {
                    // Reasons are fetched once. getReportReasonListSuccess fills the cache and
                    // opens the dialog, so later taps open it directly.
                    if (mReportList.size <= 0) {
                        viewModel.getReportReasonList()
                    } else {
                        showReportDialog()
                    }
                }
            }
        }
    }

    private fun showReportDialog() {
        mPopupWindow.dismiss()
        val dialogFragment = ReportDialogFragment.getInstance(mReportList)
        // Width and height are converted to dp. For example, a 1080×2340 px screen at density 3
        // gives 360 dp by 780 − 280 = 500 dp.
        dialogFragment.setSize(
            SizeUtils.px2dp(ScreenUtils.getAppScreenWidth().toFloat()),
            SizeUtils.px2dp(ScreenUtils.getAppScreenHeight().toFloat()) - 280
        )
        dialogFragment.setShowBottom(true)
        dialogFragment.setOnReportClickListener(object : ReportDialogFragment.OnReportCommitListener {
            override fun onCommitClick(
                s: String,
                s1: String,
                dialogFragment: ReportDialogFragment
            ) {
                super.onCommitClick(s, s1, dialogFragment)
                // Reports the item at mPosition, the last one whose menu was opened.
                viewModel.reportBottle(s, s1, mDataList[mPosition].pickid, "")
            }
        })
        dialogFragment.show(supportFragmentManager)
    }

    override fun delBottleSuccess(t: DynamicStateEntity) {
        // The row is removed only when the response is "ok"; otherwise the list and the popup stay
        // unchanged.
        if (t.ret == "ok") {
            mDataList.removeAt(mPosition)
            mAdapter.notifyItemRemoved(mPosition)
            mPopupWindow.dismiss()
        }
    }

    /**
     * REFRESH clears the list even when the response holds no items, so an empty result shows the
     * empty view. Load-more appends, and an empty page leaves the list as it was.
     */
    override fun getMessageBottleListSuccess(t: BottleMessageEntity, type: Int) {
        if (type == REFRESH) {
            mSmartRefreshLayout.finishRefresh()
            mDataList.clear()
            if (t.picklist != null && t.picklist!!.size > 0) {
                mDataList.addAll(t.picklist!!)
            }
        } else {
            mSmartRefreshLayout.finishLoadMore()
            if (t.picklist != null && t.picklist!!.size > 0) {
                mDataList.addAll(t.picklist!!)
            }
        }
        // Rebinds the whole list because refresh can change every row.
        mAdapter.notifyDataSetChanged()
    }

    override fun getReportReasonListSuccess(t: BottleReportEntity) {
        // An empty or null reason list keeps the old cache and opens no dialog.
        if (t.reportreasonlist != null && t.reportreasonlist!!.size > 0) {
            mReportList.clear()
            mReportList.addAll(t.reportreasonlist!!)
            showReportDialog()
        }
    }

    override fun reportBottleSuccess(t: BottleReportEntity) {
        if (t.ret == "ok") {
            ToastUtils.showLong("举报成功")
        } else {
            // Shows the server's error text when the report is not accepted.
            ToastUtils.showLong(t.error)
        }
    }
}
