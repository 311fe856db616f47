/*
 * Callbacks for follower and following lists, both tagged by an Int type, and for a follow toggle
 * with row position and state.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.FansEntity
import com.torvovex.secretplanetandroid.entity.RecommendedLikeEntity

interface IFansView {
    /*获取我的粉丝列表*/
    fun getFansListSuccess(type: Int, entity: FansEntity)

    /*关注*/
    fun followSuccess(position: Int, flag: Boolean, entity: RecommendedLikeEntity)

    /*获取我的关注列表*/
    fun getFollowsListSuccess(type: Int, entity: FansEntity)
}
