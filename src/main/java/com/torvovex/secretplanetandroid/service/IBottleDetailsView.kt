/*
 * Groups the result callbacks for one planet detail view, each receiving the entity for one
 * request. List loads carry an Int type, like and follow callbacks carry a Boolean state, and a
 * like also carries the item position.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.BottleDetailsEntity
import com.torvovex.secretplanetandroid.entity.BottleDiscussEntity
import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.torvovex.secretplanetandroid.entity.DynamicStateEntity
import com.torvovex.secretplanetandroid.entity.RecommendedEntity
import com.torvovex.secretplanetandroid.entity.RecommendedLikeEntity

/**
 * Deleting a discussion and deleting the planet both arrive as DynamicStateEntity, and report
 * reasons, reports and blocks all share BottleReportEntity, so an implementation cannot tell them
 * apart by entity type alone.
 */
interface IBottleDetailsView {

    /*获取星球详情*/
    fun getBottleDetailsSuccess(entity: BottleDetailsEntity)

    /*获取星球讨论*/
    fun getBottleDiscussSuccess(type: Int, entity: BottleDiscussEntity)

    /*发布星球讨论*/
    fun sendDiscussSuccess(entity: BottleDiscussEntity)

    /*删除星球讨论*/
    fun delDiscussSuccess(entity: DynamicStateEntity)

    /*获取举报类型列表*/
    fun getReportReasonListSuccess(entity: BottleReportEntity)

    /*点赞*/
    fun clickLikeSuccess(flag: Boolean, entity: RecommendedLikeEntity, position: Int)

    /*切换星球*/
    fun changeEyesSuccess(bottleId: String, type: Int, entity: RecommendedEntity)

    /*删除星球*/
    fun delBottleSuccess(entity: DynamicStateEntity)

    /*举报星球讨论*/
    fun reportBottleSuccess(entity: BottleReportEntity)

    /*拉黑星球*/
    fun blackUserSuccess(entity: BottleReportEntity)

    /*关注*/
    fun followSuccess(hasFollow: Boolean, entity: RecommendedLikeEntity)
}
