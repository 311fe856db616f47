/*
 * Quiz callbacks: fetched questions and submitted answers both arrive as AnswerQuestionEntity,
 * while refreshed user info arrives as UserInfoEntity.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.AnswerQuestionEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity

interface IAnswerQuestionView {
    /*答题 - 获取题目*/
    fun getPSYProgramSuccess(entity: AnswerQuestionEntity)

    /*答题 - 提交答案*/
    fun submitAnswerSuccess(entity: AnswerQuestionEntity)

    /*答题 - 获取个人信息*/
    fun updateUserInfoSuccess(entity: UserInfoEntity)
}
