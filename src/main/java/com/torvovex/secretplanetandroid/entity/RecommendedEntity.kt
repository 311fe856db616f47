/*
 * A recommended bottle post whose fields mirror the sample payload, with bottleslist nesting
 * further posts of the same type. Flags such as bottleuseractive, ilike and ifollow are strings
 * that default to "false", so checks must compare text. hasShowPrivate is absent from the sample
 * and starts true.
 */
package com.torvovex.secretplanetandroid.entity

import java.util.ArrayList

class RecommendedEntity {

    /**
     * ret : true
     * bottleusergender : 0
     * contenttype : 1
     * bottleuseractive : false
     * likecount : 1
     * replycount : 0
     * othercansee : 0
     * type : 1
     * ilike : false
     * ifollow : false
     */

    var ret: String = ""
    var bottleid: String = ""
    var bottleuserid: String = ""
    var bottleusernickname: String = ""
    var bottleuserheadimageurl: String = ""
    var bottleusergender: Int = 0
    var contenttype: String = ""
    var bottletitle: String = ""
    var bottlecontent: String = ""
    var bottleuseractive: String = "false"
    var likecount: Int = 0
    var replycount: Int = 0
    var othercansee: Int = 0
    var type: Int = 0
    var ilike: String = "false"
    var ifollow: String = "false"
    var createtime: String = ""
    var picurllist: ArrayList<String>? = null
    var bottleslist: ArrayList<RecommendedEntity>? = null

    var hasShowPrivate = true
}
