/*
 * One mutable class serves as the wrapper and as its own list items at two levels. bottlelist
 * holds entries that use the bottle and author fields. picklist holds entries that use the pick
 * fields.
 */
package com.torvovex.secretplanetandroid.entity

/**
 * 私信历史
 */
class BottleMessageEntity {
    /**
     * 私信历史
     */
    var bottlelist: ArrayList<BottleMessageEntity>? = null
    var ret: String = ""
    /**
     * Int flag that defaults to 0; nothing in this class interprets it.
     */
    var ismybottle: Int = 0
    /**
     * 漂流瓶id
     */
    var bottleid: String = ""
    /**
     * 漂流瓶内容
     */
    var bottlecontent: String = ""
    /**
     * 漂流瓶用户id
     */
    var bottleuserid: String = ""
    /**
     * 漂流瓶用户性别
     */
    var bottleusergender: Int = 0
    /**
     * 漂流瓶是否匿名(0=不匿名，1=匿名)
     */
    var bottleanonymousflag: Int = 0
    /**
     * 漂流瓶用户昵称
     */
    var bottleusernickname: String = ""
    /**
     * 漂流瓶用户头像url
     */
    var bottleuserheadimageurl: String = ""
    /**
     * Holds instances of this same class, so any entry can carry its own nested pick entries.
     */
    var picklist: ArrayList<BottleMessageEntity>? = null
    var pickid: String = ""
    var pickuserid: String = ""
    var pickusernickname: String = ""
    var pickuserheadimageurl: String = ""
    /**
     * 性别
     */
    var pickusergender: Int = 0
    var pickcontent: String = ""
    /**
     * Defaults to 0 until assigned.
     */
    var readflag: Int = 0
    /**
     *回复时间
     */
    var replytime: String = ""
}
