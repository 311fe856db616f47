/*
 * Holds ret and blackflag, an integer that defaults to zero.
 */
package com.torvovex.secretplanetandroid.entity

class PrivateChatDetailsEntity {
    var ret: String = ""
    var blackflag: Int = 0
}
