/*
 * Callbacks for buying a greeting package and for refreshed user info, each delivered with its own
 * entity.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.BuySayHelloPackageEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity

interface ISayHelloBuyNowView {
    /*购买打招呼礼包*/
    fun buySayHelloPackageSuccess(entity: BuySayHelloPackageEntity)

    /*获取用户信息*/
    fun getUserInfoSuccess(entity: UserInfoEntity)
}
