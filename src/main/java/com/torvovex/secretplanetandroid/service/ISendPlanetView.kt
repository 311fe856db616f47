/*
 * Send result arrives as UserInfoEntity rather than a planet-specific entity.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.UserInfoEntity

interface ISendPlanetView {
    /*发送星球*/
    fun sendPlanetSuccess(entity: UserInfoEntity)
}
