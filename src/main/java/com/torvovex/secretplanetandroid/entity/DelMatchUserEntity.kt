package com.torvovex.secretplanetandroid.entity

/**
 * Holds only ret, which defaults to empty rather than null.
 */
class DelMatchUserEntity {
    var ret: String = ""
}
