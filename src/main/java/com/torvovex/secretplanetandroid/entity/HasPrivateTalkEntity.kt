/*
 * Gift details, buy and status flags, and say-hello counters, with a nested giftlist of the same
 * type.
 */
package com.torvovex.secretplanetandroid.entity

class HasPrivateTalkEntity {
    var giftid = ""
    var giftname = ""
    var giftdescription = ""
    var giftpic1url = ""
    var giftpic2url = ""
    var buyflag = 0
    var giftcoincount = 0
    var gifttitle = ""
    var status = 0
    var sayhelloremaintimes = 0
    var sayhelloexpiretime = ""
    /**
     * Kotlin property names are case-sensitive, so these are separate from sayhelloremaintimes and
     * sayhelloexpiretime.
     */
    var sayHello = false
    var sayHelloCount = 0
    var ret = ""
    var hasSelect = false
    //giftlist
    var giftlist: ArrayList<HasPrivateTalkEntity>? = null
}
