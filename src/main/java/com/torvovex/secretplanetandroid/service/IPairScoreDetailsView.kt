/*
 * Single callback delivering a matched user's profile as FindSuccessEntity.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.FindSuccessEntity

interface IPairScoreDetailsView {
    /*拉取匹配用户资料*/
    fun getMatchInfoSuccess(entity: FindSuccessEntity)
}
