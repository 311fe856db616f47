/*
 * Callbacks for the blocked list: loads are tagged by an Int type, and unblocking by list
 * position.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.BlackListEntity

interface IBlackListView {
    /*获取黑名单列表*/
    fun getBlackListSuccess(type: Int, entity: BlackListEntity)

    fun unBlackUserSuccess(entity: BlackListEntity,position: Int)
}
