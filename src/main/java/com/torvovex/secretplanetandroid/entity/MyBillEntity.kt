/*
 * Models one bill record. Its billlist field can hold further MyBillEntity records, so the same
 * class carries both a list response and each of its items.
 */
package com.torvovex.secretplanetandroid.entity

import java.util.ArrayList

class MyBillEntity {
    // 服务端返回的账单名
    var billtitle: String = ""
    // 服务端返回的账单类型：如：（账户获得Candy）（账户获得小黄鸭币）（账户消耗Candy）（账户消耗小黄鸭币）
    var billid: String = ""
    // 服务端返回的账单金额，coin类的额度
    var billcoincount: Int = 0
    // 服务端返回的账单金额，rmb类的额度
    var billrmbcount: Int = 0
    // 服务端返回的账单时间
    var createtime: String = ""
    // 服务端返回的账单列表
    var billlist: ArrayList<MyBillEntity>? = null
}
