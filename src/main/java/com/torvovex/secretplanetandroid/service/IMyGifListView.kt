/*
 * Delivers the collected GIF list together with an Int type tag.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.GifListEntity

interface IMyGifListView {
    //获取我的收藏表情包
    fun getGifListSuccess(type: Int, entity: GifListEntity)
}
