/*
 * Callbacks for reading and changing notification settings; a change also reports its Int type.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.MessageNotifyEntity

interface IMessageNotifyView {
    /*获取消息通知设置*/
    fun getPushSetSuccess(entity: MessageNotifyEntity)

    /*设置消息通知*/
    fun setPushSuccess(entity: MessageNotifyEntity, type: Int)
}
