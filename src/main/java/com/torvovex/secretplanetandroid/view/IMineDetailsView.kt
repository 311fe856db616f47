/*
 * Callbacks a screen implements to receive loaded user info and the result of cancelling the
 * account.
 */
package com.torvovex.secretplanetandroid.view

import com.torvovex.secretplanetandroid.entity.MineDetailsEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity

interface IMineDetailsView {
    // 获取用户信息
    fun getUserInfoSuccess(info: UserInfoEntity)
    // 账户注销
    fun cancelAccountSuccess(entity: MineDetailsEntity)
}
