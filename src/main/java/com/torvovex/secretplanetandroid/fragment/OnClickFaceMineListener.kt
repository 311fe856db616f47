/*
 * Callback giving the id, url and name of an existing face item that was picked.
 */
package com.torvovex.secretplanetandroid.fragment

interface OnClickFaceMineListener {
    //选择已有表情
    fun onClick(id: String, url: String, name: String)
}
