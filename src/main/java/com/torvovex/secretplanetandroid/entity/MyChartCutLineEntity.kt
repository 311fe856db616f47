package com.torvovex.secretplanetandroid.entity

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.torvovex.secretplanetandroid.R
import java.text.DecimalFormat
import kotlin.math.cos
import kotlin.math.sin

//图表里的角度线及其文字
class MyChartCutLineEntity {

    var angle: Int = 0 // 角度，-90 指向正上方

    var startX: Float = 0.0f // 起点x坐标（中心点）

    var startY: Float = 0.0f // 起点y坐标（中心点）

    var width: Float = 0.0f // 线的长度，即最外圈半径

    var ringRadius: Int = 0 // 单个Ring的高度

    var paint: Paint? = null

    var label: String = ""

    var labelValue: Double = 0.0

    private var textView: TextView? = null

    /**
     * Builds the label shown beyond the outer end of the line, centred in the 50 dp band that
     * MyChartView keeps outside the rings. Set the fields first; the view is kept for changeView.
     */
    fun getTextView(context: Context): View {
        val boxWidth = SizeUtils.dp2px(50f)
        val boxHeight = SizeUtils.dp2px(40f)
        val distance = width + SizeUtils.dp2px(25f)
        val centerX = startX + distance * cos(Math.toRadians(angle.toDouble()))
        val centerY = startY + distance * sin(Math.toRadians(angle.toDouble()))

        val view = TextView(context)
        val layoutParams = FrameLayout.LayoutParams(boxWidth, boxHeight)
        layoutParams.leftMargin = (centerX - boxWidth / 2).toInt()
        layoutParams.topMargin = (centerY - boxHeight / 2).toInt()
        view.layoutParams = layoutParams
        view.gravity = Gravity.CENTER
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        view.setTextColor(ContextCompat.getColor(context, R.color.color_53575e))
        textView = view
        showText()
        return view
    }

    fun changeView(label: String) {
        this.label = label
        showText()
    }

    fun changeView(label: String, value: Double) {
        this.label = label
        this.labelValue = value
        showText()
    }

    private fun showText() {
        textView?.text = label + "\n" + DecimalFormat("#.#").format(labelValue)
    }

    /**
     * Draws the line from the centre out to the outer ring; a null paint draws nothing.
     */
    fun draw(canvas: Canvas) {
        paint?.let {
            val stopX = (startX + width * cos(Math.toRadians(angle.toDouble()))).toFloat()
            val stopY = (startY + width * sin(Math.toRadians(angle.toDouble()))).toFloat()
            canvas.drawLine(startX, startY, stopX, stopY, it)
        }
    }
}
