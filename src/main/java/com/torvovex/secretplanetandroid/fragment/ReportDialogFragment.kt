/*
 * Shows a report sheet on BaseDialog, built from a list of reason strings passed in its arguments.
 * convertView turns each reason into a BottleReportEntity row, keeps a single selection both in
 * the entities and in mReason, and toggles the reason list from the reason row. The report button
 * requires a chosen reason, then hands it and the trimmed details to the listener.
 */
package com.torvovex.secretplanetandroid.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.ReportDialogRecyclerAdapter
import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.torvovex.secretplanetandroid.view.BaseDialog
import com.torvovex.secretplanetandroid.view.ViewHolder

/**
 * Report sheet: pick one reason from the list, optionally add details, then report. The chosen
 * reason and the details go to the listener.
 */
class ReportDialogFragment : BaseDialog() {

    companion object {
        /**
         * A new dialog each time, so no reason or details carry over from an earlier report.
         */
        fun getInstance(reasons: ArrayList<String>): ReportDialogFragment {
            // The reasons travel in the arguments Bundle, which the fragment manager restores
            // along with the fragment.
            val dialog = ReportDialogFragment()
            val bundle = Bundle()
            bundle.putStringArrayList("reasons", reasons)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * One entity per reason, in argument order; hasSelect marks the chosen row.
     */
    private val mDataList = ArrayList<BottleReportEntity>()
    private lateinit var mAdapter: ReportDialogRecyclerAdapter
    private lateinit var mTvReason: TextView
    private lateinit var mLlReasonContent: LinearLayout
    private lateinit var mEtDetails: EditText
    // 选中的举报理由
    private var mReason = ""

    private var mListener: OnReportCommitListener? = null

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_fragment_report
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        // A null holder leaves the views unset, and no listeners are attached.
        holder ?: return
        mTvReason = holder.getView(R.id.mTvReason)
        mLlReasonContent = holder.getView(R.id.mLlReasonContent)
        mEtDetails = holder.getView(R.id.mEtDetails)
        val mLlReason = holder.getView<LinearLayout>(R.id.mLlReason)
        val mTvReport = holder.getView<TextView>(R.id.mTvReport)
        val mRlDialog = holder.getView<View>(R.id.mRlDialog)
        val mRecyclerView = holder.getView<RecyclerView>(R.id.mRecyclerView)

        // Cleared first so that building the view again does not list each reason twice.
        mDataList.clear()
        arguments?.getStringArrayList("reasons")?.forEach {
            mDataList.add(BottleReportEntity().apply { title = it })
        }
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = ReportDialogRecyclerAdapter(mDataList)
        mRecyclerView.adapter = mAdapter
        // The list opens from the reason row and closes again once a reason is picked.
        mLlReasonContent.visibility = View.GONE
        // Single selection: only the tapped row gets hasSelect true, and the whole list is redrawn
        // to clear the old mark.
        mAdapter.setOnItemClickListener { _, _, position ->
            mDataList.forEachIndexed { index, entity -> entity.hasSelect = index == position }
            mAdapter.notifyDataSetChanged()
            mReason = mDataList[position].title
            mTvReason.text = mReason
            mLlReasonContent.visibility = View.GONE
        }

        mLlReason.setOnClickListener {
            KeyboardUtils.hideSoftInput(mEtDetails)
            mLlReasonContent.visibility =
                if (mLlReasonContent.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        // A tap on the dialog background only hides the keyboard.
        mRlDialog.setOnClickListener {
            KeyboardUtils.hideSoftInput(mEtDetails)
        }
        mTvReport.setOnClickListener {
            // Without a reason only a toast is shown; the dialog stays open and the typed details
            // are kept.
            if (mReason.isEmpty()) {
                ToastUtils.showShort("请选择举报理由")
                return@setOnClickListener
            }
            KeyboardUtils.hideSoftInput(mEtDetails)
            // Details are optional: an empty or all-space entry is passed on as an empty string.
            val detail = mEtDetails.text.toString().trim()
            // With no listener set, reporting only closes the dialog.
            mListener?.onCommitClick(mReason, detail, this) ?: dismiss()
        }
    }

    /**
     * Returns this so the call can be chained after getInstance.
     */
    fun setOnReportClickListener(listener: OnReportCommitListener): ReportDialogFragment {
        mListener = listener
        return this
    }

    /**
     * The default only dismisses; every caller calls super and then sends the report.
     */
    interface OnReportCommitListener {
        /**
         * As a default method it can be skipped; an implementation that does not call super leaves
         * the dialog open.
         */
        fun onCommitClick(text: String, detail: String, dialogFragment: ReportDialogFragment) {
            dialogFragment.dismiss()
        }
    }
}
