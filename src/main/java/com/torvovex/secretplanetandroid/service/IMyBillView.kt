/*
 * Delivers one bill load together with the Int type of that load.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.MyBillEntity

interface IMyBillView {

    /*获取我的星豆账单列表*/
    fun getBillDataSuccess(entity: MyBillEntity, type: Int)
}
