/*
 * Models one message record. Its messagelist field nests more NotifyEntity items, so the class
 * carries both a list response and each entry in it.
 */
package com.torvovex.secretplanetandroid.entity

import java.util.ArrayList

class NotifyEntity {
    var ret: String = ""

    var messagelist: ArrayList<NotifyEntity>? = null
    var messageid: String = ""
    var content: String = ""
    var jumpurl: String = ""
    var fromuserid: String = ""
    var fromusernickname: String = ""
    var fromuserheadimageurl: String = ""
    var bottleid: String = ""
    var createtime: String = ""
    var readflag: Int = 0
    var type: Int = 0
}
