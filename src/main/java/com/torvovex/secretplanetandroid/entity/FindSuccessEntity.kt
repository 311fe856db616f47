/*
 * Carries a match result. It holds the matched user's profile and topic and label lists that stay
 * null until set. It also holds an overall pair score as both a number and a string, plus separate
 * per-category scores.
 */
package com.torvovex.secretplanetandroid.entity

class FindSuccessEntity {
    var matchuserid = ""
    var matchusernickname = ""
    var matchuserheadimageurl = ""
    var matchusergender = 0
    var interesttopics: ArrayList<String>? = null
    var matchuserlabels: ArrayList<String>? = null
    var pairscore = 0
    var pairscorestr = ""
    var agepairscore = 0
    var mtbipairscore = 0
    var starsignpairscore = 0
    var marriagepurposepairscore = 0
    var hobbypairscore = 0
    var ret = ""
    var error = ""
    var reason = ""
}
