/*
 * Draws one radar ring as a circle of radius width around the centre, and draws nothing while
 * paint is null.
 */
package com.torvovex.secretplanetandroid.entity

import android.graphics.Canvas
import android.graphics.Paint

class RadarRingEntity {

    var width: Float = 0.toFloat()
    var centerX: Float = 0.toFloat()
    var centerY: Float = 0.toFloat()
    var paint: Paint? = null

    fun draw(canvas: Canvas) {
        paint?.run {
            canvas.drawCircle(centerX, centerY, width, this)
        }

    }
}
