/*
 * Publish result arrives as a UserInfoEntity, not a dedicated post entity.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.UserInfoEntity

interface IAddSayView {
    /*发布信件*/
    fun publishBottleSuccess(entity: UserInfoEntity)
}
