/*
 * Shows a two-button dialog from one shared instance. Cancel dismisses it. Shield passes the
 * dialog to a listener, whose default handling also dismisses it.
 */
package com.torvovex.secretplanetandroid.fragment

import android.os.Bundle
import android.widget.TextView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.view.BaseDialog
import com.torvovex.secretplanetandroid.view.ViewHolder
import kotlin.LazyThreadSafetyMode

class ShieldDialogFragment : BaseDialog() {

    companion object {
        private val instanceLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ShieldDialogFragment() }

        fun getInstance(): ShieldDialogFragment = instanceLazy

        /**
         * The title is not stored; the arguments become an empty Bundle.
         */
        fun getInstance(title: String): ShieldDialogFragment {
            val bundle = Bundle()
            getInstance().arguments = bundle
            return getInstance()
        }
    }


    private var mOnShieldClickListener: OnShieldClickListener ?= null

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_frgament_shield
    }

    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        holder ?: return

        val mTvShield = holder.getView<TextView>(R.id.mTvShield)
        val mTvCancel = holder.getView<TextView>(R.id.mTvCancel)
        mTvShield.setOnClickListener {
            // With no listener set, tapping shield does nothing and the dialog stays open.
            mOnShieldClickListener?.onClick(this)
        }

        mTvCancel.setOnClickListener {
            dismiss()
        }

    }

    fun setOnShieldClickListener(listener:OnShieldClickListener) :ShieldDialogFragment{
        mOnShieldClickListener = listener
        // Returns this, so the call can be chained on the instance.
        return this
    }

    interface OnShieldClickListener{
        /**
         * Implementations that override this must call dismiss themselves for the dialog to close.
         */
        fun onClick(dialogFragment : ShieldDialogFragment){
            dialogFragment.dismiss()
        }
    }

}
