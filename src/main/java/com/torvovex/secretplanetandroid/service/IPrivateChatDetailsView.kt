/*
 * Results for actions on one private conversation, each delivered with the entity of its request;
 * unblocking also carries a list position.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.BlackListEntity
import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.torvovex.secretplanetandroid.entity.ClearPrivateChatHistoryEntity
import com.torvovex.secretplanetandroid.entity.PrivateChatDetailsEntity

/**
 * Report reasons, report results and block results all arrive as BottleReportEntity, so only the
 * separate callbacks tell them apart.
 */
interface IPrivateChatDetailsView {


    /*清空私聊记录*/
    fun clearHistorySuccess(entity: ClearPrivateChatHistoryEntity)

    /*检测是否在黑名单*/
    fun hasBlackUserSuccess(entity: PrivateChatDetailsEntity)

    /*解除拉黑*/
    fun unBlackUserSuccess(entity: BlackListEntity,position: Int)

    /*获取举报类型列表*/
    fun getReportReasonListSuccess(entity: BottleReportEntity)


    /*举报讨论信件*/
    fun reportBottleSuccess(entity: BottleReportEntity)

    /*拉黑用户*/
    fun blackUserSuccess(entity: BottleReportEntity)
}
