/*
 * Shows each report reason as a title with a check mark. The check mark is visible only for the
 * entity whose hasSelect is set.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class ReportDialogRecyclerAdapter(data: ArrayList<BottleReportEntity>) :
    BaseQuickAdapter<BottleReportEntity, QuickViewHolder>(data) {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_dialog_fragment_report, parent)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: BottleReportEntity?) {
        if (item != null) {
            val mIvSelect = holder.getView<ImageView>(R.id.mIvSelect)
            val mTvTitle = holder.getView<TextView>(R.id.mTvTitle)
            // INVISIBLE keeps the check mark's space so that titles stay aligned whether or not a
            // row is selected.
            if (item.hasSelect) {
                mIvSelect.visibility = View.VISIBLE
            } else {
                mIvSelect.visibility = View.INVISIBLE
            }
            mTvTitle.text = item.title
        }
    }
}
