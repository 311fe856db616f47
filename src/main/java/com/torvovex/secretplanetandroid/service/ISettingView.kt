/*
 * Logout result arrives as UserInfoEntity through the single callback.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.UserInfoEntity

interface ISettingView {
    //退出登录
    fun outLoginSuccess(entity: UserInfoEntity)
}
