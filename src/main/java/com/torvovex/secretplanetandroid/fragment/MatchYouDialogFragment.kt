/*
 * Pops up a dialog with another user's name, avatar and message from a SocketMessageEntity. It has
 * a close button, a start-chat button that opens PrivateChatActivity, and closes itself after five
 * seconds. getInstance packs the entity into the arguments bundle. convertView copies those values
 * into fields, binds them to the views and wires the buttons. update overwrites the fields and
 * repaints a dialog that is already on screen.
 */
package com.torvovex.secretplanetandroid.fragment

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.activity.PrivateChatActivity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getRoundImage
import com.torvovex.secretplanetandroid.service.SocketMessageEntity
import com.torvovex.secretplanetandroid.view.BaseMatchDialog
import com.torvovex.secretplanetandroid.view.ViewHolder

class MatchYouDialogFragment : BaseMatchDialog() {

    companion object {
        /**
         * Values travel in the arguments bundle so they survive recreation.
         */
        fun getInstance(entity: SocketMessageEntity): MatchYouDialogFragment {
            val dialog = MatchYouDialogFragment()
            val bundle = Bundle()
            bundle.putString("name", entity.username.getNotEmptyString())
            bundle.putString("head", entity.fromuserheadimageurl.getNotEmptyString())
            bundle.putString("content", entity.content.getNotEmptyString())
            bundle.putString("userId", entity.fromuserid.getNotEmptyString())
            // Gender is stored as an Int, and Bundle.getInt returns 0 when the key is missing.
            bundle.putInt("gender", entity.fromusergender)
            dialog.arguments = bundle
            return dialog

        }
    }

    private var mName: String = ""
    private var mHead: String = ""
    private var mContent: String = ""
    private var mUserId: String = ""
    private var mGender: Int = 0
    private lateinit var mTvClose: TextView
    private lateinit var mIvHeader:ImageView
    private lateinit var mTvName:TextView
    private lateinit var mTvContent:TextView
    private lateinit var mTvStartChat:TextView

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_fragment_match_you
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseMatchDialog) {
        val args = arguments
        args?.let {
            // Arguments are copied only while mName is empty, so values set earlier by update win
            // over the arguments. If the stored name is empty, the copy simply runs again on each
            // call.
            if (mName.isEmpty()) {
                mName = it.getString("name").getNotEmptyString()
                mHead = it.getString("head").getNotEmptyString()
                mContent = it.getString("content").getNotEmptyString()
                mUserId = it.getString("userId").getNotEmptyString()
                mGender = it.getInt("gender")
            }
        }

        // With a null holder no views are bound and no listeners are set.
        holder?.let {
            mTvClose = it.getView(R.id.mTvClose)
            mIvHeader = it.getView(R.id.mIvHeader)
            mTvName = it.getView(R.id.mTvName)
            mTvContent = it.getView(R.id.mTvContent)
            mTvStartChat = it.getView(R.id.mTvStartChat)
            //UI代入
            mTvName.text = mName
            mTvContent.text = mContent
            // If context is null, the dialog is detached and the avatar is not loaded.
            context?.getRoundImage(mHead, mIvHeader)

            mTvClose.setOnClickListener {
                dismiss()
            }
            // Dismiss automatically after five seconds
            mTvStartChat.postDelayed({
                if (isVisible) {
                    dismiss()
                }
            }, 5000L)
            mTvStartChat.setOnClickListener {
                // The context is captured before dismiss(), so it can still be used to launch the
                // chat after the dialog closes.
                context?.let { contextThis ->
                    dismiss()
                    PrivateChatActivity.getInstance(
                        contextThis,
                        mUserId,
                        102,
                        "",
                        mName,
                        mHead,
                        mGender
                    )

                }
            }
        }
    }

    /**
     * Stores the entity's raw values without getNotEmptyString and returns this for chaining. If
     * the views are not bound yet, the lateinit access throws and is caught. The fields keep the
     * new values, and because mName is now non-empty, convertView will show them in place of the
     * arguments.
     */
    fun update(entity: SocketMessageEntity): MatchYouDialogFragment {
        mName = entity.username
        mHead = entity.fromuserheadimageurl
        mContent = entity.content
        mUserId = entity.fromuserid
        mGender = entity.fromusergender
        try {
            mTvName.text = mName
            mTvContent.text = mContent
            context?.getRoundImage(mHead, mIvHeader)
        }catch (e :Exception) {
            e.printStackTrace()
        }
        return this
    }
}
