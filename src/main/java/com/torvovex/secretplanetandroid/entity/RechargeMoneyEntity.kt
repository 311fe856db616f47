/*
 * A serializable recharge package whose fields mirror the sample payload, with prices as whole
 * numbers and payinfolist nesting further packages of the same type. hasSelect is absent from the
 * sample and defaults to false.
 */
package com.torvovex.secretplanetandroid.entity

import java.io.Serializable
import java.util.ArrayList

class RechargeMoneyEntity :Serializable{

    /**
     * id : tk32
     * name : 璀璨钻石
     * applefeeid : com.tiktok_32_1
     * coincount :
     * discount :
     * price : 648
     * originalprice : 728
     * isvip : 0
     * vipexpiretime :
     * payinfolist : []
     */

    var id: String = ""
    var name: String = ""
    var applefeeid: String = ""
    var coincount: String = ""
    var discount: String = ""
    var price: Int = 0
    var originalprice: Int = 0
    var isvip: Int = 0
    var vipexpiretime: String = ""
    var hasSelect = false
    var payinfolist: ArrayList<RechargeMoneyEntity>? = null
}
