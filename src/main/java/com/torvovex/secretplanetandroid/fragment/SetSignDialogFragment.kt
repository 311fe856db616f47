/*
 * Lets the user edit a signature in a dialog and sends it through SelectHeaderModel, which reports
 * back to this object as its ISelectHeaderView. One shared instance carries the current signature
 * in its arguments, and convertView shows it in the edit box. Save trims the input and closes the
 * dialog if nothing changed. Otherwise it keeps the text as pending and calls updateSignInfo. On
 * an "ok" result the pending text becomes mSign, two refresh events go out on EventBus, and the
 * listener receives the new signature.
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

class SetSignDialogFragment : BaseDialog(), View.OnClickListener, ISelectHeaderView {

    companion object {
        /**
         * Built once under a lock, so all callers share this object and whatever arguments or
         * listener it last received.
         */
        private val instanceLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SetSignDialogFragment() }

        fun getInstance(): SetSignDialogFragment = instanceLazy

        /**
         * The signature is stored under "sign", the key initData reads.
         */
        fun getInstance(sign: String): SetSignDialogFragment {
            val bundle = Bundle()
            bundle.putString("sign",sign)
            getInstance().arguments = bundle
            return getInstance()
        }
    }

    /**
     * The accepted signature; Save compares against it to decide whether a request is needed.
     */
    private var mSign = ""

    private var mPendingSign = ""

    private lateinit var mTvCancel:TextView
    private lateinit var mTvSave:TextView
    private lateinit var mEtSign:EditText

    /**
     * Set to null in onDestroy, so callbacks after that reach no listener.
     */
    private var mListener:OnChangeSignListener ?= null

    private val viewModel = SelectHeaderModel(this)


    /**
     * Returns the shared instance rather than this.
     */
    fun setOnChangeListener(listener:OnChangeSignListener):SetSignDialogFragment{
        this.mListener = listener
        return getInstance()
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {

        // With no holder, the views stay unassigned and no click listeners are set.
        holder ?: return

        mTvCancel = holder.getView(R.id.mTvCancel)
        mTvSave = holder.getView(R.id.mTvSave)
        mEtSign = holder.getView(R.id.mEtSign)

        initData()

        initListener()

    }

    private fun initListener() {
        mTvCancel.setOnClickListener(this)
        mTvSave.setOnClickListener(this)
    }

    private fun initData() {
        // With no arguments, mSign stays "" and the keyboard is not shown.
        arguments?.let {
            mSign = it.getString("sign").getNotEmptyString()
            mEtSign.setText(mSign)
            mEtSign.isFocusable = true
            KeyboardUtils.showSoftInput(mEtSign)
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
        // If ret is not "ok", mSign keeps its old value and no listener is called.
        if (t.ret == "ok") {
            EventBus.getDefault().post(NotifyUserInfoEvent().apply {
                hasNotifyData = true
            })
            EventBus.getDefault().post(NotifyDynamicStateDataEvent().apply {
                hasNotifyData = true
            })
            // mSign takes the submitted text only once the update succeeds, so this reports the
            // new signature.
            mSign = mPendingSign
            mListener?.onChange(getInstance(),mSign)

        }
    }
    override fun setUpLayoutId(): Int = R.layout.dialog_fragment_set_sign

    override fun onClick(p0: View?) {
        when(p0?.id) {
            R.id.mTvCancel -> {
                dismiss()
            }
            R.id.mTvSave -> {
                // There is no length check here, so the trimmed text may be empty. If the stored
                // sign is "", an empty box just closes the dialog; otherwise an empty box sends ""
                // as the new signature.
                val etText = mEtSign.text.toString().trim()

                if (etText == mSign) {
                    dismiss()
                    return
                }
                // Held apart from mSign so a failed request leaves mSign at the last accepted
                // value.
                mPendingSign = etText

                viewModel.updateSignInfo(etText)
            }
        }
    }
}
