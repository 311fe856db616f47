/*
 * One mutable class serves as both the history wrapper, through the nullable bottlelist, and each
 * entry in it, which carries one bottle's id, content, time and author fields.
 */
package com.torvovex.secretplanetandroid.entity

/**
 * 漂流瓶管理历史
 */
class BottleManagerEntity {
    /**
     * 用户漂流瓶历史记录
     */
    var bottlelist: ArrayList<BottleManagerEntity>? = null
    /**
     * Starts as an empty string and no member here reads or checks it.
     */
    var ret: String = ""
    /**
     * 漂流瓶id
     */
    var bottleid: String = ""
    /**
     * 漂流瓶内容
     */
    var bottlecontent: String = ""
    /**
     * 漂流瓶发布时间
     */
    var createtime: String = ""
    /**
     * 漂流瓶是否匿名(0=不匿名，1=匿名)
     */
    var bottleanonymousflag: Int = 0
    /**
     * 漂流瓶用户昵称
     */
    var bottleusernickname: String = ""
    /**
     * 漂流瓶用户id
     */
    var bottleuserid: String = ""
    /**
     * 漂流瓶用户性别
     */
    var bottleusergender: Int = 0
    /**
     * 漂流瓶用户头像url
     */
    var bottleuserheadimageurl: String = ""
}
