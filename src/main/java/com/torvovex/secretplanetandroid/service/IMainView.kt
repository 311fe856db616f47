/*
 * Callbacks for a batch of home recommendations and for a find-bottle result, each with its own
 * entity.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.FindBottleEntity
import com.torvovex.secretplanetandroid.entity.MainEntity

interface IMainView {
    /*请求首页推荐（换一批）*/
    fun giveMeUserMatchSuccess(entity: MainEntity)

    /*荡邮件*/
    fun findBottleSuccess(entity: FindBottleEntity)
}
