/*
 * Single callback that hands a UserInfoEntity to the implementing view.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.UserInfoEntity

interface IAccountMoneyView {
    /*获取用户信息*/
    fun getUserInfoSuccess(entity: UserInfoEntity)
}
