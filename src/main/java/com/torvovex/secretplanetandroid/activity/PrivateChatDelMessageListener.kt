/*
 * Handles the confirm button of the delete-message dialog for the chat row at a fixed list
 * position. The right click first removes that row's record from the local chat history. A failed
 * send (sendType -1) is then dropped from the activity's list together with the row before it. Any
 * other message is handed to the view model to be deleted on the server.
 */
package com.torvovex.secretplanetandroid.activity

import com.torvovex.secretplanetandroid.db.DBUtils
import com.torvovex.secretplanetandroid.entity.PrivateChatEntity
import com.torvovex.secretplanetandroid.view.MyDialogFragment

class PrivateChatDelMessageListener(
    private val activity: PrivateChatActivity,
    private val position: Int
) : MyDialogFragment.OnReportClickListener {
    override fun onLeftClick(text: String, dialogFragment: MyDialogFragment) {
        super.onLeftClick(text, dialogFragment)
    }

    override fun onRightClick(text: String, dialogFragment: MyDialogFragment) {
        super.onRightClick(text, dialogFragment)
        //先从本地删除
        DBUtils.removeChatHistoryItem(
            activity.mUserId,
            (activity.mDataList[position] as PrivateChatEntity).contentid
        )
        //如果发送失败
        if ((activity.mDataList[position] as PrivateChatEntity).sendType == -1) {
            activity.mDelMessagePopupWindow.dismiss()
            activity.mDataList.removeAt(position)
            activity.mAdapter.notifyItemRemoved(position)
            // This is read after the first removeAt, so index position - 1 still holds the row
            // just before the deleted one. Position must be at least 1 on this path.
            val contentid = (activity.mDataList[position - 1] as PrivateChatEntity).contentid
            activity.mRecyclerView.postDelayed(
                { DBUtils.removeChatHistoryItem(activity.mUserId, contentid) },
                1000
            )
            activity.mDataList.removeAt(position - 1)
            activity.mAdapter.notifyItemRemoved(position - 1)
        } else {
            //走接口删除
            activity.viewModel.deleteMessageContent(
                (activity.mDataList[position] as PrivateChatEntity).contentid,
                position
            )
        }
    }

}
