/*
 * Holds the string fields of a payment request response, such as prepayid, noncestr, timestamp and
 * sign, each defaulting to empty.
 */
package com.torvovex.secretplanetandroid.entity

class PayDuckCoinEntity {
    var ret: String = ""
    var error: String = ""
    var publickey: String = ""
    var outtradeno:String = ""
    var requeststr: String = ""
    var appid: String = ""
    var mchid: String = ""
    var noncestr: String = ""
    var timestamp: String = ""
    var sign: String = ""
    var prepayid: String = ""
}
