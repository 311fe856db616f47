/*
 * Binds each bill record into a row of item_fragment_my_bill, showing its title, its amount and
 * its creation time formatted as yyyy.MM.dd HH:mm:ss. A row shows either a coin count with the
 * coin icon or, when the coin count is zero, a ￥ amount taken as billrmbcount divided by 100, with
 * the icon hidden.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.MyBillEntity
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class MyBillRecyclerAdapter(data: ArrayList<MyBillEntity>) :
    BaseQuickAdapter<MyBillEntity, QuickViewHolder>(data) {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_fragment_my_bill, parent)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: MyBillEntity?) {
        item?.let {
            val mTvTitle = holder.getView<TextView>(R.id.mTvTitle)
            val mTvTime = holder.getView<TextView>(R.id.mTvTime)
            val mTvCount = holder.getView<TextView>(R.id.mTvCount)
            val mIvCoin = holder.getView<ImageView>(R.id.mIvCoin)
            mTvTitle.text = it.billtitle
            // A non-zero coin count wins, and both branches set the icon's visibility so a reused
            // row never keeps the previous item's state.
            if (it.billcoincount != 0) {
                mTvCount.text = "${it.billcoincount}"
                mIvCoin.visibility= View.VISIBLE
            } else {
                mIvCoin.visibility= View.GONE
                mTvCount.text = "${(it.billrmbcount / 100)} ￥"
            }
            // A createtime that is not a valid number falls back to 0, so the row shows the epoch
            // instead of failing.
            val createtime = it.createtime.toLongOrNull() ?: 0L
            mTvTime.text = TimeUtils.millis2String(createtime,"yyyy.MM.dd HH:mm:ss")
        }
    }
}
