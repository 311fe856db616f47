/*
 * A ViewPager that catches any exception thrown while the base class intercepts or handles a touch
 * and reports the event as not consumed.
 */
package com.torvovex.secretplanetandroid.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class InnerViewPager : ViewPager {
    /**
     * The context is force-unwrapped, so a null context throws here.
     */
    constructor(context: Context?) : super(context!!) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {}

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (ex: Exception) {
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (ex: Exception) {
            false
        }
    }

}
