/*
 * All four callbacks share NotifyEntity; list loads carry an Int type, and a single read carries
 * the row position.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.NotifyEntity

interface INotifyView {

    /*获取消息通知列表*/
    fun getMessageListSuccess(type: Int, entity: NotifyEntity)

    /*一键已读*/
    fun readAllMessageSuccess(entity: NotifyEntity)

    /*已读信息*/
    fun readMessageSuccess(entity: NotifyEntity, position: Int)

    /*删除信息*/
    fun delMessageSuccess(entity: NotifyEntity)

}
