/*
 * Mutable gift record with names, two picture URLs and a coin cost; giftlist nests further gifts
 * of the same type.
 */
package com.torvovex.secretplanetandroid.entity

import java.util.ArrayList

//礼物墙实体
class TalkGiftEntity {
    var giftid: String = ""
    var giftname: String = ""
    var giftdescription: String = ""
    var giftpic1url: String = ""
    var giftpic2url: String = ""
    var giftcoincount: Int = 0
    var canusetype: Int = 0
    var hasSelect: Boolean = false
    var giftlist: ArrayList<TalkGiftEntity>? = null
}
