/*
 * Stores a circle's center, a radius held in width, and a paint. draw renders the circle, and
 * skips drawing until paint is set.
 */
package com.torvovex.secretplanetandroid.entity

import android.graphics.Canvas
import android.graphics.Paint

class MyChartRingEntity {

    var centerX:Float = 0.0f

    var centerY:Float = 0.0f

    var width:Float = 0.0f

    var paint: Paint? = null

    fun draw(canvas: Canvas) {
        paint?.let{
            canvas.drawCircle(centerX, centerY, width, it)
        }
    }
}
