/*
 * Shows a list of log lines: each AIPlanetEntity's message becomes the text of one row, colored by
 * its type, and every row uses the same item_aiplanet layout. The base adapter holds the list
 * passed to the constructor and calls onCreateViewHolder, then onBindViewHolder, for each
 * position.
 */
package com.torvovex.secretplanetandroid.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.AIPlanetEntity
import com.torvovex.secretplanetandroid.entity.LogType
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder

class AIPlanetRecyclerAdapter(data: ArrayList<AIPlanetEntity>) :
    BaseQuickAdapter<AIPlanetEntity, QuickViewHolder>(data) {
    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: AIPlanetEntity?) {
        item?.let {
            val tvLog = holder.getView<TextView>(R.id.mTvLog)
            tvLog.text = it.message
            // type is an Int compared with LogType ordinals: INFO gives green, ERROR red and DEBUG
            // white. Reordering the LogType constants would therefore change which color each
            // stored value gets.
            when(it.type) {
                LogType.INFO.ordinal-> {
                    tvLog.setTextColor(context.getColor(R.color.green))
                }
                LogType.ERROR.ordinal-> {
                    tvLog.setTextColor(context.getColor(R.color.red))
                }
                LogType.DEBUG.ordinal-> {
                    tvLog.setTextColor(context.getColor(R.color.white))
                }
            }
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.item_aiplanet, parent)
    }
}
