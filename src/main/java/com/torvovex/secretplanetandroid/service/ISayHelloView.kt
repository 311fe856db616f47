/*
 * Single callback delivering whether private chat is allowed, as HasPrivateTalkEntity.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.HasPrivateTalkEntity

interface ISayHelloView {
    /*是否可以私聊*/
    fun hasPrivateTalkSuccess(entity: HasPrivateTalkEntity)
}
