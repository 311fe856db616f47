/*
 * One class serves both as the response, through ret and blackuserlist, and as each blocked user
 * in that list.
 */
package com.torvovex.secretplanetandroid.entity

import java.util.ArrayList

class BlackListEntity {
    /**
     * blackuserlist : [{"gender":2,"userid":"1","nickname":"","signature":"dagji","headimageurl":" http://xxxx.png"}]
     * ret : 0
     */
    var gender = 0
    var userid :String= ""
    var nickname :String= ""
    var signature :String= ""
    var headimageurl :String= ""
    var ret :String= ""
    /**
     * Stays null until assigned, and its entries use only the user fields.
     */
    var blackuserlist: ArrayList<BlackListEntity>? = null
}
