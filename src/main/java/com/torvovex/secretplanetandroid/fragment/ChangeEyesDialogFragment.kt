/*
 * Offers four choices for a bottle (open, private, only fans or cancel) and reports the one tapped
 * to a listener together with the bottle id. Callers take the single shared dialog from
 * getInstance, optionally putting a bottleId into its arguments, and then register a listener.
 * convertView reads the id back and wires each row to one listener method. Each listener method
 * dismisses the dialog unless the implementer overrides it.
 */
package com.torvovex.secretplanetandroid.fragment

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.view.BaseDialog
import com.torvovex.secretplanetandroid.view.ViewHolder
import kotlin.LazyThreadSafetyMode

class ChangeEyesDialogFragment : BaseDialog() {

    companion object {

        /**
         * One dialog is shared across the whole process. The arguments from the last caller stay
         * on it between shows; the listener is cleared when the dialog is destroyed.
         */
        private val instanceLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ChangeEyesDialogFragment()
        }

        fun getInstance(): ChangeEyesDialogFragment {
            return instanceLazy
        }

        /**
         * Each call replaces the shared dialog's arguments with a new bundle, so the last bottleId
         * given wins. The key must match the one read in convertView.
         */
        fun getInstance(bottleId: String): ChangeEyesDialogFragment {
            val bundle = Bundle()
            bundle.putString("bottleId", bottleId)
            getInstance().arguments = bundle
            return getInstance()
        }
    }

    private var mBottleId = ""
    /**
     * This is null after onDestroy until it is set again, so a reused dialog needs
     * setOnChangeEyesClickListener before each show or its taps do nothing.
     */
    private var mOnChangeEyesClickListener: OnChangeEyesClickListener? = null

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_frgament_change_eyes
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {

        //先获取父窗口传递过来的数据
        arguments?.let {
            mBottleId = getNotEmptyString(it.getString("bottleId"))
        }

        //进行基本的内容操作
        holder?.let {
            it.getView<LinearLayout>(R.id.mLlOpen).setOnClickListener {
                // Inside these lambdas this is the dialog fragment, not the clicked view, because
                // a Kotlin lambda does not rebind this. With no listener the tap leaves the dialog
                // open.
                mOnChangeEyesClickListener?.onClickOpen(mBottleId, this)
            }
            it.getView<LinearLayout>(R.id.mLlPrivate).setOnClickListener {
                mOnChangeEyesClickListener?.onClickPrivate(mBottleId, this)
            }
            it.getView<LinearLayout>(R.id.mLlOnlyFans).setOnClickListener {
                mOnChangeEyesClickListener?.onClickOnlyFans(mBottleId, this)
            }
            it.getView<TextView>(R.id.mTvCancel).setOnClickListener {
                mOnChangeEyesClickListener?.onClickCancel(this)
            }
        }
    }

    fun setOnChangeEyesClickListener(onChangeEyesClickListener: OnChangeEyesClickListener): ChangeEyesDialogFragment {
        mOnChangeEyesClickListener = onChangeEyesClickListener
        return this
    }

    override fun onDestroy() {
        super.onDestroy()
        mOnChangeEyesClickListener = null
    }

    /**
     * An override replaces the default dismiss, so an implementer that still wants the dialog
     * closed must call dismiss itself.
     */
    interface OnChangeEyesClickListener {
        fun onClickOpen(bottleId: String, dialogFragment: ChangeEyesDialogFragment) {
            dialogFragment.dismiss()
        }

        fun onClickPrivate(bottleId: String, dialogFragment: ChangeEyesDialogFragment) {
            dialogFragment.dismiss()
        }

        fun onClickOnlyFans(bottleId: String, dialogFragment: ChangeEyesDialogFragment) {
            dialogFragment.dismiss()
        }

        fun onClickCancel(dialogFragment: ChangeEyesDialogFragment) {
            dialogFragment.dismiss()
        }
    }
}
