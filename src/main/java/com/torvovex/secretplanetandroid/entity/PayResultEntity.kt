/*
 * Holds ret and coincount, both kept as strings that default to empty.
 */
package com.torvovex.secretplanetandroid.entity

class PayResultEntity {
    var ret: String = ""
    var coincount: String = ""
}
