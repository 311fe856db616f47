/*
 * Callbacks for the startup version check and the configuration load, each with its own entity.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.AboutAppEntity
import com.torvovex.secretplanetandroid.entity.SplashEntity

interface ISplashView {
    /*检查版本*/
    fun checkVersionSuccess(entity: AboutAppEntity)

    /*获取配置文件处理*/
    fun getConfigSuccess(entity: SplashEntity)
}
