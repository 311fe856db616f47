package com.torvovex.secretplanetandroid.entity

import android.widget.ImageView

//删除一个ImageView 的动画事件结束后回传的接口
interface DelAnimatorListener{
    /**
     * The finished view is passed back, so one listener can handle several views.
     */
    fun onAnimationEnd(imageView: ImageView)
}
