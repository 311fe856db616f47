/*
 * Single callback that delivers a UserInfoEntity to the implementing view.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.UserInfoEntity

interface IPersonalCenterView {
    /*获取用户信息*/
    fun getUserInfoSuccess(entity: UserInfoEntity)
}
