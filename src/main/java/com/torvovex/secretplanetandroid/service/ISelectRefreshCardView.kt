/*
 * Single callback delivering the refresh card choices as SelectRefreshCardEntity.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.SelectRefreshCardEntity

interface ISelectRefreshCardView {
    //获取选择刷新卡信息
    fun getMatchCardListSuccess(entity: SelectRefreshCardEntity)
}
