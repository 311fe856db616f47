/*
 * Mutable holder for ret, error and six push integers, each defaulting to an empty string or zero.
 */
package com.torvovex.secretplanetandroid.entity

class MessageNotifyEntity {
    var ret: String = ""

    var pushdriftbottle: Int = 0
    var pushtalk: Int = 0
    var pushaccept: Int = 0
    var pushdiscuss: Int = 0
    var pushlike: Int = 0
    var pushfollow: Int = 0
    var error: String = ""
}
