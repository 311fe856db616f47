/*
 * Holds a result string, an error string and a nested list of the same type, with id, name and url
 * fields.
 */
package com.torvovex.secretplanetandroid.entity

class FaceEntity(
    var ret: String = "",
    var error: String = "",
    var expressionlist: ArrayList<FaceEntity>? = null,
    var id: String = "",
    var name: String = "",
    var url: String = ""
)
