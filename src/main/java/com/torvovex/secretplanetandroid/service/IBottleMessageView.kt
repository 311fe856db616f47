/*
 * Callbacks for the mail list: loads carry an Int type, deletion returns DynamicStateEntity, and
 * report reasons and report results share BottleReportEntity.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.BottleMessageEntity
import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.torvovex.secretplanetandroid.entity.DynamicStateEntity

interface IBottleMessageView {
    /*获取邮件列表*/
    fun getMessageBottleListSuccess(entity: BottleMessageEntity, type: Int)

    /*删除信件*/
    fun delBottleSuccess(entity: DynamicStateEntity)

    /*获取举报类型列表*/
    fun getReportReasonListSuccess(entity: BottleReportEntity)

    /*举报讨论信件*/
    fun reportBottleSuccess(entity: BottleReportEntity)
}
