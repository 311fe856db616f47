/*
 * Two callbacks, getAIReplyTalkListSuccess and getAIChangeListSuccess, that both receive a
 * PrivateChatAIReplyEntity.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.PrivateChatAIReplyEntity

interface IPrivateChatAIView {
    fun getAIReplyTalkListSuccess(entity: PrivateChatAIReplyEntity)

    fun getAIChangeListSuccess(entity: PrivateChatAIReplyEntity)
}
