package com.torvovex.secretplanetandroid.entity

import java.util.ArrayList

class BottleDiscussEntity {
    /**
     * discussrelationid : 5
     * bottleid : 2
     * discussid : 1
     * content : agiojdgoahr
     * fromuserid : 1
     * fromuserheadimageurl : http://xxxx.png
     * fromusernickname :
     * fromusergender : 2
     * fromuserisbottleowner : 0
     * fromuserifollow : 1
     * todiscussid : 2
     * touserid : 1
     * touserheadimageurl : http://xxxx.png
     * tousernickname :
     * tousergender : 1
     * touserisme :
     * touserifollow : 0
     * touserisbottleowner :
     * createtime : 12412
     * ismydiscuss : true/false
     * likecount : 5
     * ilike : true / false
     * ret : 0
     * discusslist : []
     */
    var ilike = false
    /**
     * ilike above is a Boolean here, but it is a String in BottleDetailsEntity.
     */
    var likecount = 0
    var ret :String= ""
    var bottleid :String= ""
    var discussid :String= ""
    var content :String= ""
    var fromusernickname :String= ""
    var fromuserheadimageurl :String= ""
    var fromusergender :String= ""
    var fromuserifollow :String= ""
    var fromuserid :String= ""
    var ismydiscuss :String= ""
    var fromuserisbottleowner :String= ""
    var todiscussid :String= ""
    var tousernickname :String= ""
    var tousergender :String= ""
    var touserid :String= ""
    var touserheadimageurl :String= ""
    var touserisme :String= ""
    var touserifollow :String= ""
    var touserisbottleowner :String= ""
    /**
     * createtime is a String here, but it is a Long in BottleDetailsEntity.
     */
    var createtime :String= ""
    var discussrelationid :String= ""


    /**
     * Nested replies reuse this class, so threads can nest to any depth. The list is null when no
     * replies are given.
     */
    var discusslist: ArrayList<BottleDiscussEntity>? = null
}
