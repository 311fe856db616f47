/*
 * Confirm callback of the buy-now dialog that sends a gift in private chat. It replaces the
 * activity's mEntity with a new chat entity filled from the gift and asks the view model to send
 * that gift to mUserId. It then closes the confirm dialog, the gift picker and the activity's
 * popup. The entity is filled before the request is made.
 */
package com.torvovex.secretplanetandroid.activity

import com.torvovex.secretplanetandroid.entity.PrivateChatEntity
import com.torvovex.secretplanetandroid.entity.TalkGiftEntity
import com.torvovex.secretplanetandroid.fragment.OnConfirmSuccessListener
import com.torvovex.secretplanetandroid.fragment.SayHelloBuyNowDialogFragment
import com.torvovex.secretplanetandroid.fragment.SendGiftDialogFragment

class PrivateChatSendGiftConfirmListener(
    private val activity: PrivateChatActivity,
    private val gift: TalkGiftEntity,
    private val fragment: SendGiftDialogFragment
) : OnConfirmSuccessListener {
    override fun onClickConfirm(dialog: SayHelloBuyNowDialogFragment) {
        //取消发生显示
        dialog.dismiss()
        activity.mEntity = PrivateChatEntity()
        activity.mEntity?.apply {
            itemType = 4
            giftid = gift.giftid
            giftpic1url = gift.giftpic1url
            giftname = gift.giftname
            giftpic2url = gift.giftpic2url
        }
        activity.viewModel.privateTalkGift(activity.mUserId, 1, gift.giftid)
        fragment.dismiss()
        activity.mPopupWindow.dismiss()
    }
}
