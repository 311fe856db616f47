/*
 * Single callback delivering greeting package details as SayHelloMoreEntity.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.SayHelloMoreEntity

interface ISayHelloMoreView {
    /*获取扎招呼礼包信息*/
    fun getSayHelloPackageSuccess(entity: SayHelloMoreEntity)


}
