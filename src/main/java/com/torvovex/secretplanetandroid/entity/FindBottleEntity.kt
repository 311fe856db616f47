/*
 * Mutable fields that default to empty strings or zero. Serializable lets instances go through
 * Java serialization.
 */
package com.torvovex.secretplanetandroid.entity

import java.io.Serializable

class FindBottleEntity : Serializable {
    var ret = ""
    var reason = ""
    var error = ""
    var pickid = ""
    var bottleid = ""
    var bottlecontent = ""
    var bottleuserid = ""
    var bottleusernickname = ""
    var bottleuserheadimageurl = ""
    var bottleusergender = 0
    var bottleanonymousflag = 0
    /**
     * Defaults to 0 until set.
     */
    var remainpickcount = 0 //剩餘可捞次数
}
