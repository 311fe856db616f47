/*
 * Lets the user edit a nickname in a dialog and sends it through SelectHeaderModel, which reports
 * back to this object as its ISelectHeaderView. getInstance hands out one shared instance, and
 * getInstance(name) puts the current name into its arguments. convertView binds the views and then
 * copies that name into the edit box. Save trims the input, ignores anything shorter than two
 * characters, closes the dialog if nothing changed, and otherwise records the text and sends the
 * request. When the update reports "ok", two refresh events are posted on EventBus and the
 * listener receives the new name.
 */
package com.torvovex.secretplanetandroid.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.SelectHeaderEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.event.NotifyDynamicStateDataEvent
import com.torvovex.secretplanetandroid.event.NotifyUserInfoEvent
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.model.SelectHeaderModel
import com.torvovex.secretplanetandroid.service.ISelectHeaderView
import com.torvovex.secretplanetandroid.view.BaseDialog
import com.torvovex.secretplanetandroid.view.ViewHolder
import org.greenrobot.eventbus.EventBus
import kotlin.LazyThreadSafetyMode
import kotlin.text.trim

class SetNickNameDialogFragment : BaseDialog(), View.OnClickListener, ISelectHeaderView {

    companion object {
        /**
         * Built once, on first access, under a lock, so every getInstance call returns the same
         * object with its arguments, listener and fields.
         */
        private val instanceLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SetNickNameDialogFragment() }

        fun getInstance(): SetNickNameDialogFragment = instanceLazy

        /**
         * Replaces the shared instance's arguments, so the latest name passed here is the one
         * initData shows.
         */
        fun getInstance(name: String): SetNickNameDialogFragment {
            val bundle = Bundle()
            bundle.putString("name",name)
            getInstance().arguments = bundle
            return getInstance()
        }
    }

    private var mNickName = ""

    private lateinit var mTvCancel:TextView
    private lateinit var mTvSave:TextView
    private lateinit var mEtName:EditText

    /**
     * Set to null in onDestroy, so later callbacks reach no listener.
     */
    private var mListener:OnChangeNameListener ?= null

    private var mSubmittedName = ""

    /**
     * Constructed with this as its view, so the result of updateUserInfo arrives in
     * updateUserInfoSuccess.
     */
    private val viewModel = SelectHeaderModel(this)


    /**
     * Returns the shared instance, not this, which is the same object when the dialog came from
     * getInstance.
     */
    fun setOnChangeListener(listener:OnChangeNameListener):SetNickNameDialogFragment{
        this.mListener = listener
        return getInstance()
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {

        // With no holder, the lateinit views stay unassigned and the buttons get no listeners.
        holder ?: return

        mTvCancel = holder.getView(R.id.mTvCancel)
        mTvSave = holder.getView(R.id.mTvSave)
        mEtName = holder.getView(R.id.mEtName)

        // The views must be assigned first, because initData writes into mEtName.
        initData()

        initListener()

    }

    private fun initListener() {
        mTvCancel.setOnClickListener(this)
        mTvSave.setOnClickListener(this)
    }

    private fun initData() {
        // With no arguments, mNickName stays "", the box stays empty and the keyboard is not
        // shown.
        arguments?.let {
            mNickName = it.getString("name").getNotEmptyString()
            mEtName.setText(mNickName)
            mEtName.isFocusable = true
            KeyboardUtils.showSoftInput(mEtName)
        }

    }

    override fun onDismiss(dialog: DialogInterface) {
        mListener?.onDismiss()
        super.onDismiss(dialog)
    }

    override fun onDestroy() {
        super.onDestroy()
        mListener = null
    }
    override fun getHeadImageSuccess(t: SelectHeaderEntity) {

    }

    override fun updateUserInfoSuccess(t: UserInfoEntity) {
        // Any other ret leaves mNickName unchanged and calls no listener.
        if (t.ret == "ok") {
            EventBus.getDefault().post(NotifyUserInfoEvent().apply {
                hasNotifyData = true
            })
            EventBus.getDefault().post(NotifyDynamicStateDataEvent().apply {
                hasNotifyData = true
            })
            // mSubmittedName holds the submitted text, set in onClick before the request.
            mNickName = mSubmittedName
            // This method does not dismiss the dialog; the listener receives the instance along
            // with the name.
            mListener?.onChange(getInstance(),mNickName)
        }
    }
    override fun setUpLayoutId(): Int = R.layout.dialog_fragment_set_nick_name

    override fun onClick(p0: View?) {
        when(p0?.id) {
            R.id.mTvCancel -> {
                dismiss()
            }
            R.id.mTvSave -> {
                // "  ab " becomes "ab", which has length 2 and passes; "a" returns here and leaves
                // the dialog open.
                val etText = mEtName.text.toString().trim()

                if(etText.length < 2) {
                    return
                }

                // The comparison uses the trimmed text, so "Tom " against a stored "Tom" just
                // closes the dialog without a request.
                if (etText == mNickName) {
                    dismiss()
                    return
                }
                mSubmittedName = etText

                viewModel.updateUserInfo(etText)
            }
        }
    }
}
