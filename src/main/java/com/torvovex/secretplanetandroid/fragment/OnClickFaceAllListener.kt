/*
 * Callbacks for picking an existing face item by id, url and name, or adding one.
 */
package com.torvovex.secretplanetandroid.fragment

interface OnClickFaceAllListener {
    //选择已有表情
    fun onClick(id: String, url: String, name: String)

    //添加
    fun onClickAdd()
}
