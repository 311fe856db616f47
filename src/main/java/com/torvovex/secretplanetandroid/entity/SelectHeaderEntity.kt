package com.torvovex.secretplanetandroid.entity

//通用选择对象实体类
class SelectHeaderEntity (
    var ret: String? = null,
    var headimageurl: String? = null,
    var hasSelect: Boolean = false,
    var path: String? = null,
    var drawableId: Int = 0
)
