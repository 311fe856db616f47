/*
 * Two callbacks from SayHelloDialogFragment: one sends a gift with its user, ids, name and
 * pictures, and one handles the not-chat choice.
 */
package com.torvovex.secretplanetandroid.fragment

interface OnClickButtonListener {
    fun onSendGiftClick(
        userId: String, giftType: Int, giftId: String, dialog: SayHelloDialogFragment,
        giftPic1Url: String, giftName: String, giftPic2Url: String
    )

    fun onClickNotChat(dialog: SayHelloDialogFragment)
}
