/*
 * Fills each item_activity_demo2 row from a Demo2Entity by copying seven of its fields one to one
 * into the TextViews with matching ids. No conversion or formatting is applied. The base adapter
 * inflates rows in onCreateViewHolder and binds each position in onBindViewHolder.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.demo.Demo2Entity
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class Demo2RecyclerViewAdapter(data: ArrayList<Demo2Entity>) :
    BaseQuickAdapter<Demo2Entity, QuickViewHolder>(data) {

    /**
     * A null item leaves the reused holder's old text in place. Otherwise each field is assigned
     * directly as the view's text, so whatever the entity holds is shown verbatim.
     */
    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: Demo2Entity?) {
        item?.let {
            val mTvTitle = holder.getView<TextView>(R.id.mTvTitle)
            mTvTitle.text = it.title

            val mTitleId = holder.getView<TextView>(R.id.mTitleId)
            mTitleId.text = it.titleId

            val mType = holder.getView<TextView>(R.id.mType)
            mType.text = it.type

            val mTvDate = holder.getView<TextView>(R.id.mTvDate)
            mTvDate.text = it.date

            val mTvMoney = holder.getView<TextView>(R.id.mTvMoney)
            mTvMoney.text = it.money

            val mTvOneMoney = holder.getView<TextView>(R.id.mTvOneMoney)
            mTvOneMoney.text = it.oneMoney

            val mTvCount = holder.getView<TextView>(R.id.mTvCount)
            mTvCount.text = it.count
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_activity_demo2, parent)
    }
}
