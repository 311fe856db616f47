package com.torvovex.secretplanetandroid.entity

/**
 * The response has just ret, which starts as an empty string.
 */
class DelPrivateMessageEntity {
    var ret: String = ""
}
