/*
 * Responds to a tap in the gift picker by opening a buy-now confirmation built from the gift's id,
 * picture, name and coin count. Nothing is sent on the tap itself. Only when that dialog is
 * confirmed does the inline callback store a gift-filled chat entity in mEntity, call
 * privateTalkGift on the view model and close the confirm dialog, the picker and the popup. The
 * callback body matches PrivateChatSendGiftConfirmListener.
 */
package com.torvovex.secretplanetandroid.activity

import com.torvovex.secretplanetandroid.entity.PrivateChatEntity
import com.torvovex.secretplanetandroid.entity.TalkGiftEntity
import com.torvovex.secretplanetandroid.fragment.OnConfirmSuccessListener
import com.torvovex.secretplanetandroid.fragment.OnSendGiftListener
import com.torvovex.secretplanetandroid.fragment.SayHelloBuyNowDialogFragment
import com.torvovex.secretplanetandroid.fragment.SendGiftDialogFragment

class PrivateChatSendGiftListener(private val activity: PrivateChatActivity) :
    OnSendGiftListener {
    override fun onSendGiftClick(fragment: SendGiftDialogFragment, gift: TalkGiftEntity) {
        SayHelloBuyNowDialogFragment.getInstance(
            gift.giftid,
            gift.giftpic1url,
            gift.giftname,
            gift.giftcoincount
        )
            .setOnClickButtonListener(object : OnConfirmSuccessListener {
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
            })
            .setDimAmout(0.8f)
            .setShowBottom(true)
            .show(activity.supportFragmentManager)
    }
}
