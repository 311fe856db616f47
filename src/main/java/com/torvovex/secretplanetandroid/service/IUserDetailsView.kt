/*
 * Callbacks for a user's profile view: the user's info, their planet posts tagged by an Int type,
 * like and follow toggles, and reporting and blocking.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.torvovex.secretplanetandroid.entity.RecommendedEntity
import com.torvovex.secretplanetandroid.entity.RecommendedLikeEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity

/**
 * A like passes state, then row position, then entity; report reasons, reports and blocks all
 * share BottleReportEntity.
 */
interface IUserDetailsView {
    /*获取用户信息*/
    fun getUserInfoSuccess(entity: UserInfoEntity)

    /*获取星球动态*/
    fun getUserPublishSuccess(type: Int, entity: RecommendedEntity)

    /*点赞*/
    fun clickLikeSuccess(flag: Boolean, position: Int, entity: RecommendedLikeEntity)

    /*关注*/
    fun followSuccess(hasFollow: Boolean, entity: RecommendedLikeEntity)

    /*获取用户星球举报类型列表*/
    fun getReportReasonListSuccess(entity: BottleReportEntity)

    /*举报星球*/
    fun reportBottleSuccess(entity: BottleReportEntity)

    /*拉黑星球*/
    fun blackUserSuccess(entity: BottleReportEntity)
}
