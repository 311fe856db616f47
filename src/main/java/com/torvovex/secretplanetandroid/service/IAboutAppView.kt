/*
 * Single callback through which a view receives the version-check entity.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.AboutAppEntity

interface IAboutAppView {
    /*检查版本*/
    fun checkVersionSuccess(entity: AboutAppEntity)
}
