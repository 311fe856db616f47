/*
 * Callbacks for a matched user's profile, plus report reasons and report results, which both
 * arrive as BottleReportEntity.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.torvovex.secretplanetandroid.entity.FindSuccessEntity

interface IFindSuccessView {
    /*拉取匹配用户资料*/
    fun getMatchInfoSuccess(entity: FindSuccessEntity)

    /*获取举报类型列表*/
    fun getReportReasonListSuccess(entity: BottleReportEntity)

    /*举报*/
    fun reportBottleSuccess(entity: BottleReportEntity)
}
