/*
 * Mutable holder for a purchase result that pairs ret and error with the remaining count, expiry
 * and coin balance.
 */
package com.torvovex.secretplanetandroid.entity

/**
 * 购买打招呼包
 */
class BuySayHelloPackageEntity {
    var ret: String = ""
    var error: String = ""
    /**
     * 总剩余次数
     */
    var remaintimes: Int = 0
    /**
     * 到期时间
     */
    var expiretime: String = ""
    /**
     * 用户剩余糖果数量
     */
    var coincount: Int = 0
}
