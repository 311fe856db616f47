/*
 * Callback for SetNickNameDialogFragment: onChange passes a name, and onDismiss reports closing.
 */
package com.torvovex.secretplanetandroid.fragment

interface OnChangeNameListener {

    fun onChange(setNickNameDialogFragment: SetNickNameDialogFragment, name: String)

    fun onDismiss()

}
