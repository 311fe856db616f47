/*
 * Mutable profile record: text fields default to empty strings and counts or flags to zero, so
 * unset values never read as null; only hobbylist and marriagelist are nullable.
 */
package com.torvovex.secretplanetandroid.entity

import java.util.ArrayList

class UserInfoEntity {
    /**
     * ret, reason and error sit beside profile fields in the same object.
     */
    var ret: String = ""
    var reason: String = ""
    var error: String = ""
    var nickname: String = ""
    var signature: String = ""
    var gender: Int = 0
    var headimageurl: String = ""
    var blacksheetflag: Int = 0
    var birthday: String = ""
    var fanscount: Int = 0
    var followscount: Int = 0
    var publishcount: Int = 0
    var giftcount: Int = 0
    var likecount: Int = 0
    var userid: String = ""
    var youngmode: Int = 0
    var coincount: Int = 0
    /**
     * Remaining match times is kept as a string, unlike the Int counters.
     */
    var remainmatchtimes: String = ""
    var hobbylist: ArrayList<String>? = null
    var marriagelist: ArrayList<String>? = null
    var mtbivalue: String = ""
    var isvip: Int = 0
    var matchcoincount: Int = 0
    var isfollows: Int = 0
    var isfans: Int = 0
    var anonymousdropcoincount: Int = 0
    var pickcoincount: Int = 0
    var remainpicktimes: String = ""
    var planet: String = ""
    var postplaceholder :String = ""
    var bottlereplyplaceholder :String = ""
    var bottleplaceholder :String = ""

}
