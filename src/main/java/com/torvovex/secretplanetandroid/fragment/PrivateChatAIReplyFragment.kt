/*
 * Lists reply texts for one private chat and lets the user pick one. It reads talkId and the other
 * user's id from its arguments. It then asks PrivateChatAIModel for the list when the view is
 * created and again on each pull-to-refresh. The answer comes back in getAIReplyTalkListSuccess,
 * which fills mDataList. Tapping a row posts that row's text as a NotifyAIReplyEvent on the
 * default EventBus for any subscriber.
 */
package com.torvovex.secretplanetandroid.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.adapter.PrivateChatAIReplyAdapter
import com.torvovex.secretplanetandroid.entity.PrivateChatAIReplyEntity
import com.torvovex.secretplanetandroid.event.NotifyAIReplyEvent
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.model.PrivateChatAIModel
import com.torvovex.secretplanetandroid.service.IPrivateChatAIView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus

class PrivateChatAIReplyFragment : BaseFragment(), IPrivateChatAIView {

    companion object {
        /**
         * Returns a new instance whose arguments carry this call's talkId and toUserId.
         */
        fun getInstance(title: String = "",talkId: String = "",toUserId: String = ""): PrivateChatAIReplyFragment {
            // The other user's id goes under the key "touserId", and onViewCreated must read it
            // back with exactly that spelling.
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("talkId", talkId)
            bundle.putString("touserId", toUserId)
            val fragment = PrivateChatAIReplyFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: PrivateChatAIReplyAdapter
    private lateinit var mSmartRefreshLayout: SmartRefreshLayout
    private val mDataList = ArrayList<String>()
    private val viewModel = PrivateChatAIModel(this)

    override fun initView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_private_chat_ai_reply, container, false)
        mSmartRefreshLayout = view.findViewById(R.id.mSmartRefreshLayout)
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = PrivateChatAIReplyAdapter(mDataList)
        mRecyclerView.adapter = mAdapter
        // There is no paging here: load-more is turned off, and the request takes no cursor.
        mSmartRefreshLayout.setEnableLoadMore(false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = arguments
        val talkId = bundle?.getString("talkId").getNotEmptyString()
        val toUserId = bundle?.getString("touserId").getNotEmptyString()
        viewModel.getAIReplyTalkList(talkId, toUserId)
        mSmartRefreshLayout.setOnRefreshListener {
            viewModel.getAIReplyTalkList(talkId, toUserId)
            // Closes the refresh header as failed after 5000 ms if no answer comes;
            // getAIReplyTalkListSuccess closes it sooner.
            it.finishRefresh(5000, false, false)
        }
        // The text is read from mDataList, the same list the adapter shows, so the tapped position
        // and its text stay matched.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            EventBus.getDefault().post(NotifyAIReplyEvent(mDataList[position]))
        }
    }

    override fun getAIReplyTalkListSuccess(t: PrivateChatAIReplyEntity) {
        mSmartRefreshLayout.finishRefresh()
        // Rows are replaced only when ret is "ok" and contentlist has items. Otherwise the earlier
        // rows stay, though the refresh header is closed either way.
        if (t.ret == "ok") {
            t.contentlist?.let {
                if (it.size > 0) {
                    mDataList.clear()
                    mDataList.addAll(it)
                    mAdapter.notifyDataSetChanged()
                }
            }
        }

    }

    override fun getAIChangeListSuccess(t: PrivateChatAIReplyEntity) {

    }


}
