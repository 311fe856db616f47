package com.torvovex.secretplanetandroid.entity

import java.util.ArrayList

class BottleDetailsEntity {
    /**
     * bottleid : xx0002
     * bottleuserid : 1
     * bottleusernickname :
     * bottleusergender : 2
     * bottleuserheadimageurl : http://xxxx.jpg
     * cotenttype : 文本，文本+图片
     * bottletitle : 第一个assigment
     * bottlecontent : jaiodgjoaidfg
     * createtime : 12412414
     * ifollow : true
     * picurllist : ["http://xxxx.jpg"]
     * likecount : 5
     * ilike : false
     * replycount : 3
     * bottleuseractive : true or false
     */
    var bottleusergender = 0
    var createtime :Long= 0
    var likecount = 0
    var othercansee :Int= 0
    var picurllist: ArrayList<String>? = null
    var replycount = 0
    var bottleid :String= ""
    var bottleuserid :String= ""
    var bottleusernickname :String= ""
    var bottleuserheadimageurl :String= ""
    var cotenttype :String= ""
    var bottletitle :String= ""
    var bottlecontent :String= ""
    /**
     * ifollow and ilike are Strings even though the sample shows booleans, so compare them as
     * text.
     */
    var ifollow :String= ""
    var ilike :String= ""
    /**
     * An absent value is the text "false" here, while the other Strings default to empty.
     */
    var bottleuseractive :String= "false"


}
