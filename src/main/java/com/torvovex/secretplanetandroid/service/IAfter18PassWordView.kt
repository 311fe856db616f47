/*
 * Reports a teen-mode change with its entity and an accompanying type string.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.After18PassWordEntity

interface IAfter18PassWordView {
    /*改变青少年模式状态*/
    fun changeYoungModeSuccess(entity: After18PassWordEntity, type: String)
}
