/*
 * Stores a line segment's two endpoints and a paint. draw renders the segment on a canvas, and
 * draws nothing while paint is still null.
 */
package com.torvovex.secretplanetandroid.entity

import android.graphics.Canvas
import android.graphics.Paint

class MyChartOrbitEntity {

    var startX:Float = 0.0f

    var startY:Float = 0.0f

    var stopX:Float = 0.0f

    var stopY:Float = 0.0f

    var paint: Paint? = null

    fun draw(canvas: Canvas) {
        paint?.let{
            canvas.drawLine(startX, startY, stopX, stopY, it)
        }
    }
}
