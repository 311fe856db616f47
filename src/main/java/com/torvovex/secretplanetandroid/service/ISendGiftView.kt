/*
 * Single callback delivering the available gifts as TalkGiftEntity.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.TalkGiftEntity

interface ISendGiftView {
    //获取礼物信息
    fun getTalkGiftListSuccess(entity: TalkGiftEntity)
}
