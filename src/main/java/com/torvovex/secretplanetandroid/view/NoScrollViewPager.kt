/*
 * A ViewPager whose touch handlers always return false, so it never intercepts or consumes touches
 * and swiping cannot change pages.
 */
package com.torvovex.secretplanetandroid.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoScrollViewPager : ViewPager {

    /**
     * Throws a NullPointerException at once if the context is null.
     */
    constructor(context: Context?) : super(context!!){

    }

    constructor(context: Context?, attrs: AttributeSet?):super(context!!,attrs){

    }


    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return false
    }


    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return false
    }
}
