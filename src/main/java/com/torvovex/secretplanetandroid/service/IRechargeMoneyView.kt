/*
 * Callbacks for recharging: the payable options list, the pay request result and the payment
 * result, each with its own entity.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.PayDuckCoinEntity
import com.torvovex.secretplanetandroid.entity.PayResultEntity
import com.torvovex.secretplanetandroid.entity.RechargeMoneyEntity

interface IRechargeMoneyView {

    /*充值*/
    fun payDuckCoinSuccess(entity: PayDuckCoinEntity)

    /*获取充值列表*/
    fun getPayInfoListSuccess(entity: RechargeMoneyEntity)


    /*获取充值结果*/
    fun getPayResultSuccess(entity: PayResultEntity)
}
