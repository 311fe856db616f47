/*
 * A single gift record, whose giftist field can also hold a list of the same type.
 */
package com.torvovex.secretplanetandroid.entity

class GifListEntity {
    var id = ""
    var giftid = ""
    var giftname = ""
    var giftcount = 0
    var giftpic1url = ""
    var giftpic2url = ""
    var fromuserid = ""
    var fromusernickname = ""
    var fromuserheadimageurl = ""
    /**
     * Kept as a plain string and not parsed here.
     */
    var createtime = ""
    //giftlist
    var giftist: ArrayList<GifListEntity>? = null
}
