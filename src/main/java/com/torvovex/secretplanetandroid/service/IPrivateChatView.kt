/*
 * Callbacks for a private chat view, covering history, sending, stickers, call and chat permission
 * checks, message deletion, AI text, VIP purchase and payment, and the partner's profile. Each
 * callback receives the entity for its own request.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.CheckCallPhoneEntity
import com.torvovex.secretplanetandroid.entity.DelPrivateMessageEntity
import com.torvovex.secretplanetandroid.entity.FaceEntity
import com.torvovex.secretplanetandroid.entity.FindSuccessEntity
import com.torvovex.secretplanetandroid.entity.HasPrivateTalkEntity
import com.torvovex.secretplanetandroid.entity.PayDuckCoinEntity
import com.torvovex.secretplanetandroid.entity.PayResultEntity
import com.torvovex.secretplanetandroid.entity.PrivateChatAIReplyEntity
import com.torvovex.secretplanetandroid.entity.PrivateChatEntity
import com.torvovex.secretplanetandroid.entity.RechargeMoneyEntity
import com.torvovex.secretplanetandroid.fragment.BuyVIPDialogFragment

/**
 * History loads and sent messages both arrive as PrivateChatEntity, and deleting a message also
 * carries its list position.
 */
interface IPrivateChatView {

    /*获取私聊历史*/
    fun getTalkHistorySuccess(entity: PrivateChatEntity)

    /*私聊*/
    fun privateTalkSuccess(entity: PrivateChatEntity)

    /*收藏表情包*/
    fun collectExpressionSuccess(entity: FaceEntity)

    /*检测是否可以发起电话*/
    fun checkCallPhoneSuccess(entity: CheckCallPhoneEntity)

    /*是否可以私聊*/
    fun hasPrivateTalkSuccess(entity: HasPrivateTalkEntity)

    //删除消息
    fun deleteMessageContentSuccess(entity: DelPrivateMessageEntity, position: Int)

    /**
     * Receives the AI reply entity; the purchase callback after it also gets the
     * BuyVIPDialogFragment and a payType string, leaving the implementation to handle that dialog.
     */
    fun getChangeAIText(entity: PrivateChatAIReplyEntity)


    //购买VIP成功
    fun buyVIPSuccess(entity: PayDuckCoinEntity, dialogFragment: BuyVIPDialogFragment, payType: String)

    //获取支付列表成功
    fun getPayInfoListSuccess(entity: RechargeMoneyEntity)

    //获取支付结果成功
    fun getPayResultSuccess(entity: PayResultEntity)


    /*拉取匹配用户资料*/
    fun getMatchInfoSuccess(entity: FindSuccessEntity)

}
