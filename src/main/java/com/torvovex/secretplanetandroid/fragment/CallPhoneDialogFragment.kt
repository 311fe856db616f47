/*
 * Shows an incoming-call dialog for one caller and plays a looping ringtone until it closes.
 * getInstance copies the caller's nickname, head image URL, gender and call id into the fragment
 * arguments. convertView turns these back into a CallPhoneMessageEntity, shows the name and
 * rounded head image, and starts the R.raw.callin player. The two cards pass that entity to the
 * call manager's reject or accept, then dismiss. onDismiss releases the player, and update can
 * swap in a newer entity while the dialog is up.
 */
package com.torvovex.secretplanetandroid.fragment

import android.content.DialogInterface
import android.media.MediaPlayer
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getRoundImage
import com.torvovex.secretplanetandroid.service.CallPhoneMessageEntity
import com.torvovex.secretplanetandroid.view.BaseMatchDialog
import com.torvovex.secretplanetandroid.view.ViewHolder
import com.google.android.material.card.MaterialCardView

class CallPhoneDialogFragment() : BaseMatchDialog() {

    private lateinit var mIvHeader: ImageView
    private lateinit var mTvName: TextView
    private lateinit var mMcDownPhone: MaterialCardView
    private lateinit var mMcPhone: MaterialCardView

    /**
     * Created in convertView and released in onDismiss, and null outside that span, so every use
     * goes through ?.
     */
    private var mMediaPlayer: MediaPlayer? = null


    private var mName = ""
    private var mHead = ""
    private var mGender = ""
    private var mCallId = ""

    /**
     * The entity handed to the call manager; it is either rebuilt from the arguments in
     * convertView or replaced by update.
     */
    private var mEntity: CallPhoneMessageEntity? = null

    companion object {
        fun getInstance(entity: CallPhoneMessageEntity): CallPhoneDialogFragment {
            val dialog = CallPhoneDialogFragment()
            val bundle = Bundle()
            // Each value passes through getNotEmptyString before it is stored, and these keys must
            // match the ones read back in convertView.
            bundle.putString("name", getNotEmptyString(entity.callerNickName))
            bundle.putString("head", getNotEmptyString(entity.callerHeadImgUrl))
            bundle.putString("gender", getNotEmptyString(entity.callerGender))
            bundle.putString("callId", getNotEmptyString(entity.callId))
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_fragment_call_phone
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseMatchDialog) {
        arguments?.let {
            // Arguments are only read while the caller data hasn't been filled in yet
            if (mName.isEmpty()) {
                mName = getNotEmptyString(it.getString("name"))
                mHead = getNotEmptyString(it.getString("head"))
                mGender = getNotEmptyString(it.getString("gender"))
                mCallId = getNotEmptyString(it.getString("callId"))

                // Only the four fields carried in the arguments are set on this rebuilt entity.
                mEntity = CallPhoneMessageEntity()
                mEntity?.callerNickName = mName
                mEntity?.callerHeadImgUrl = mHead
                mEntity?.callerGender = mGender
                mEntity?.callId = mCallId
            }
        }
        holder?.let {
            mIvHeader = it.getView(R.id.mIvHeader)
            mTvName = it.getView(R.id.mTvName)
            mMcDownPhone = it.getView(R.id.mMcDownPhone)
            mMcPhone = it.getView(R.id.mMcPhone)

            // The ringtone loops from the start until onDismiss pauses and releases it.
            mMediaPlayer = MediaPlayer.create(context, R.raw.callin)
            mMediaPlayer?.isLooping = true
            mMediaPlayer?.seekTo(0)
            mMediaPlayer?.start()

            mTvName.text = mName
            context?.getRoundImage(mHead, mIvHeader)
            // Each click goes to the app's CallManager, the one that joins the call's room. If no
            // entity is set, the click only dismisses the dialog.
            mMcDownPhone.setOnClickListener {
                // With no context the click does nothing at all, and the dialog stays open.
                context?.let { ctx ->
                    mEntity?.let { entity ->
                        MyApplication.getCallManager().reject(entity)
                    }
                    dismiss()
                }
            }

            mMcPhone.setOnClickListener {
                context?.let { ctx ->
                    mEntity?.let { entity ->
                        MyApplication.getCallManager().accept(entity)
                    }
                    dismiss()
                }
            }
        }
    }

    /**
     * Releasing before super.onDismiss stops the ringtone as soon as the dialog closes, and
     * nulling the field keeps a later dismiss from touching a released player.
     */
    override fun onDismiss(dialog: DialogInterface) {
        mMediaPlayer?.pause()
        mMediaPlayer?.release()
        mMediaPlayer = null
        super.onDismiss(dialog)
    }

    /**
     * Returns this for chaining. mGender and mCallId keep their old values, while mEntity is
     * replaced wholesale.
     */
    fun update(entity: CallPhoneMessageEntity): CallPhoneDialogFragment {
        mEntity = entity
        mName = entity.callerNickName
        mHead = entity.callerHeadImgUrl
        // If convertView has not bound the views yet, reading the lateinit mTvName throws and is
        // caught here. The new values stay set, and because mName is no longer empty, convertView
        // keeps this entity instead of rebuilding one from the arguments.
        try {
            mTvName.text = mName
            context?.getRoundImage(mHead, mIvHeader)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return this
    }
}
