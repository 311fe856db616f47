/*
 * Callbacks for loading the avatar choices and for the user update after one is picked.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.SelectHeaderEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity

interface ISelectHeaderView {

    /*获取头像列表*/
    fun getHeadImageSuccess(entity: SelectHeaderEntity)

    /*更新头像*/
    fun updateUserInfoSuccess(entity: UserInfoEntity)
}
