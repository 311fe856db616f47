/*
 * Callbacks for phone login: the SMS code request result, the login result and the fetched user
 * info, each as a separate entity.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.SMSVerifyEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.entity.UserLoginEntity

interface ISMSVerifyView {
    //获取短信验证码
    fun getSMSVerifyCodeSuccess(entity: SMSVerifyEntity)

    //注册登录
    fun userLoginSuccess(entity: UserLoginEntity)

    //获取个人信息
    fun getUserInfoSuccess(entity: UserInfoEntity)
}
