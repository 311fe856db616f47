/*
 * Mutable holder of three strings, ret, error and reason, each defaulting to empty.
 */
package com.torvovex.secretplanetandroid.entity

class MineDetailsEntity {
    var ret: String = ""
    var error: String = ""
    var reason: String = ""
}
