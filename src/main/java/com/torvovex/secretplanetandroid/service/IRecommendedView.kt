/*
 * Callbacks for a recommendation feed: loads carry an Int type, switching a planet carries its id
 * and type, a like carries state and position, and a follow carries state.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.torvovex.secretplanetandroid.entity.DynamicStateEntity
import com.torvovex.secretplanetandroid.entity.RecommendedEntity
import com.torvovex.secretplanetandroid.entity.RecommendedLikeEntity

/**
 * Deletion arrives as DynamicStateEntity, while report reasons, reports and blocks share
 * BottleReportEntity; here the like callback takes position before entity, unlike
 * IBottleDetailsView.
 */
interface IRecommendedView {
    /*获取推荐列表*/
    fun getSquareDataSuccess(type: Int, entity: RecommendedEntity)

    /*切换星球*/
    fun changeEyesSuccess(bottleId: String, type: Int, entity: RecommendedEntity)

    /*点赞*/
    fun clickLikeSuccess(flag: Boolean, position: Int, entity: RecommendedLikeEntity)

    /*删除星球*/
    fun delBottleSuccess(entity: DynamicStateEntity)

    /*获取举报类型列表*/
    fun getReportReasonListSuccess(entity: BottleReportEntity)

    /*举报星球*/
    fun reportBottleSuccess(entity: BottleReportEntity)

    /*拉黑星球*/
    fun blackUserSuccess(entity: BottleReportEntity)

    /*关注*/
    fun followSuccess(hasFollow: Boolean, entity: RecommendedLikeEntity)
}
