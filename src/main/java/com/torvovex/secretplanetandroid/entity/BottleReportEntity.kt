/*
 * reportreasonlist holds plain strings, not instances of this class, so nothing here fills title
 * or hasSelect from it.
 */
package com.torvovex.secretplanetandroid.entity

/**
 * 漂流瓶举报理由列表
 */
class BottleReportEntity {
    /**
     * 漂流瓶举报理由列表
     */
    var reportreasonlist: ArrayList<String>? = null
    var ret: String = ""
    var error: String = ""
    /**
     * 标题
     */
    var title: String = ""
    /**
     * 是否选中
     */
    var hasSelect: Boolean = false
}
