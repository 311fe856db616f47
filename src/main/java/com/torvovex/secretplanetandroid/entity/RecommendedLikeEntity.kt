/*
 * Result of a like request, with both counts kept as strings.
 */
package com.torvovex.secretplanetandroid.entity

class RecommendedLikeEntity {

    var ret: String = ""
    var likecount: String = ""
    var followcount: String = ""
}
