/*
 * Callbacks for loading stickers with an Int type, and for collecting or uncollecting them, all
 * using FaceEntity.
 */
package com.torvovex.secretplanetandroid.service

import com.torvovex.secretplanetandroid.entity.FaceEntity

interface IFaceAllView {
    /*获取表情包*/
    fun getFansListSuccess(type: Int, entity: FaceEntity)

    /*收藏表情包*/
    fun collectExpressionSuccess(entity: FaceEntity)

    /*取消收藏表情包*/
    fun unCollectExpressionSuccess(entity: FaceEntity)
}
