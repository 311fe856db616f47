/*
 * Shows one page of up to six gifts in a three-column grid and keeps a single gift selected across
 * all pages. Each page loads the full list through its own SendGiftModel and keeps only its slice,
 * chosen by the 1-based page number in its arguments. A tap selects a gift and posts the page
 * number, so the other pages clear their choices, and the gift itself, so the dialog shows its
 * price.
 */
package com.torvovex.secretplanetandroid.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.SendGiftRecyclerAdapter
import com.torvovex.secretplanetandroid.entity.TalkGiftEntity
import com.torvovex.secretplanetandroid.event.NotifyGiftButtonEvent
import com.torvovex.secretplanetandroid.event.NotifyGiftSelectEvent
import com.torvovex.secretplanetandroid.model.SendGiftModel
import com.torvovex.secretplanetandroid.service.ISendGiftView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SendGiftFragment: BaseFragment(), ISendGiftView {

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: SendGiftRecyclerAdapter
    private val mDataList = arrayListOf<TalkGiftEntity>()
    /**
     * Holds the 1-based page number from the "index" argument; it stays 0 until onViewCreated.
     */
    private var mLength = 0

    private val viewModel = SendGiftModel(this)

    companion object {
        fun getInstance(index: Int = 0): SendGiftFragment {
            val fragment = SendGiftFragment()
            val b = Bundle()
            b.putInt("index", index)
            fragment.arguments = b
            return fragment
        }
    }

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_send_gift, container, false)
        EventBus.getDefault().register(this)
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        mRecyclerView.layoutManager = GridLayoutManager(context, 3)
        mAdapter = SendGiftRecyclerAdapter(mDataList)
        mRecyclerView.adapter = mAdapter


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            mLength = it.getInt("index")
        }
        // mLength is set before the load, so getTalkGiftListSuccess slices the right range.
        viewModel.getTalkGiftList()
        mAdapter.addOnItemChildClickListener(R.id.mRlItem) { adapter, _, position ->
            if (mDataList[position].hasSelect) return@addOnItemChildClickListener
            // At most one gift on this page is selected, so the search stops at the first hit; the
            // R.id.mFlItem payload limits the rebind.
            for (i in 0 until mDataList.size) {
                if (mDataList[i].hasSelect) {
                    mDataList[i].hasSelect = false
                    adapter.notifyItemRangeChanged(i, 1, R.id.mFlItem)
                    break
                }
            }
            mDataList[position].hasSelect = !mDataList[position].hasSelect
            adapter.notifyItemRangeChanged(position, 1, R.id.mFlItem)
            // Other pages compare this number with their own and clear their selections.
            EventBus.getDefault().post(NotifyGiftSelectEvent(mLength))
            EventBus.getDefault().post(NotifyGiftButtonEvent(mDataList[position]))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun notifyData(message: NotifyGiftSelectEvent) {
        // Events from this same page are ignored, because the click handler has already updated
        // it.
        if (message.index != mLength) {
            for (i in 0 until mDataList.size) {
                mDataList[i].hasSelect = false
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun getTalkGiftListSuccess(t: TalkGiftEntity) {
        t.giftlist?.let {
            if (it.isNotEmpty()) {
                // this page shows the gifts of its own slice of six
                val startIndex = if (mLength == 1) 0 else (mLength - 1) * 6
                val endIndex = if (mLength * 6 > it.size) it.size - 1 else (mLength * 6) - 1
                mDataList.clear()
                for (i in startIndex..endIndex) {
                    mDataList.add(it[i])
                }
                // Only the first page preselects its first gift and reports it, so the dialog
                // opens with a price and an entity ready to send.
                if (startIndex == 0) {
                    mDataList[0].hasSelect = true
                    EventBus.getDefault().post(NotifyGiftButtonEvent(mDataList[0]))
                }
                mAdapter.notifyDataSetChanged()
            }
        }
    }
}
