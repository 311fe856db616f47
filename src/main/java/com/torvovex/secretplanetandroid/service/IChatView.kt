/*
 * One callback delivering a message check result as ChatMessageEntity.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.ChatMessageEntity

interface IChatView {
    /*检测消息*/
    fun checkMessageSuccess(entity: ChatMessageEntity)


}
