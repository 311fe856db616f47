/*
 * Callback for SetSignDialogFragment: onChange passes the sign text, and onDismiss reports
 * closing.
 */
package com.torvovex.secretplanetandroid.fragment

interface OnChangeSignListener {

    fun onChange(setSignDialogFragment: SetSignDialogFragment, sign: String)

    fun onDismiss()
}
