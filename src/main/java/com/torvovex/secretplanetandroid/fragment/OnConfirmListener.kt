/*
 * Callback fired by SayHelloMoreDialogFragment on confirm, passing that dialog.
 */
package com.torvovex.secretplanetandroid.fragment

interface OnConfirmListener {

    fun onClickConfirm(dialog: SayHelloMoreDialogFragment)
}
