/*
 * Holds a match result: the matched user's profile, per-category pair scores and the remaining
 * match count. The list fields stay null until assigned.
 */
package com.torvovex.secretplanetandroid.entity

class MainEntity {
    var matchuserid = ""
    var matchusernickname = ""
    var matchuserheadimageurl = ""
    var matchusergender = 0
    var interesttopics: ArrayList<String>? = null
    var matchuserlabels: ArrayList<String>? = null
    var pairscore = 0
    var xxxpairscore = 0
    var agepairscore = 0
    var mtbipairscore = 0
    var starsignpairscore = 0
    var hobbypairscore = 0
    var ret = ""
    var reason = ""
    var remainmatchtimes = 0
}
