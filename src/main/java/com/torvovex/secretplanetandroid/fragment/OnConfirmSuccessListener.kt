/*
 * Callback fired by SayHelloBuyNowDialogFragment on confirm, passing that dialog.
 */
package com.torvovex.secretplanetandroid.fragment

interface OnConfirmSuccessListener {
    fun onClickConfirm(dialog: SayHelloBuyNowDialogFragment)
}
