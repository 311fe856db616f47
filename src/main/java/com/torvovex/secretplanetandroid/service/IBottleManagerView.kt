/*
 * Callbacks for the user's own planet list, with loads tagged by an Int type, and for deleting
 * one.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.BottleManagerEntity
import com.torvovex.secretplanetandroid.entity.DynamicStateEntity

interface IBottleManagerView {
    /*获取我的星球列表*/
    fun getBottleManagerListSuccess(entity: BottleManagerEntity, type: Int)

    /*删除星球*/
    fun delBottleSuccess(entity: DynamicStateEntity)
}
