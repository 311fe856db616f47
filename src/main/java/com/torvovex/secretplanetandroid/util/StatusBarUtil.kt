package com.torvovex.secretplanetandroid.util

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.graphics.ColorUtils
import com.blankj.utilcode.util.BarUtils
import com.torvovex.secretplanetandroid.R

/**
 * Status bar colour and see-through modes for activities.
 */
object StatusBarUtil {

    // 透明状态栏上遮罩的颜色，让白色图标在浅色图片上也能看清
    private val TRANSLUCENT_COLOR = Color.argb(64, 0, 0, 0)

    /**
     * 设置状态栏颜色。A light colour gets dark icons. Content stays below the bar.
     */
    fun setColor(activity: Activity, color: Int) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        val decorView = window.decorView
        var flags = decorView.systemUiVisibility and
                (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE).inv()
        flags = if (ColorUtils.calculateLuminance(color) > 0.5) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        decorView.systemUiVisibility = flags
        decorView.findViewById<View>(R.id.statusbarutil_translucent_view)?.visibility = View.GONE
    }

    /**
     * 透明状态栏，布局（如顶部图片）延伸到状态栏下面。needOffsetView, if given, is moved down by
     * the bar's height once, so it is not covered.
     */
    fun setTranslucentForImageView(activity: Activity, needOffsetView: View?) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        val decorView = window.decorView as ViewGroup
        decorView.systemUiVisibility = (decorView.systemUiVisibility
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE) and
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()

        var translucentView = decorView.findViewById<View>(R.id.statusbarutil_translucent_view)
        if (translucentView == null) {
            translucentView = View(activity)
            translucentView.id = R.id.statusbarutil_translucent_view
            translucentView.setBackgroundColor(TRANSLUCENT_COLOR)
            decorView.addView(
                translucentView,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BarUtils.getStatusBarHeight())
            )
        }
        translucentView.visibility = View.VISIBLE

        needOffsetView ?: return
        // The mark is kept under an app id, as View.setTag(key, ..) requires, so a second call
        // does not move the view again.
        if (needOffsetView.getTag(R.id.statusbarutil_fake_status_bar_view) == true) {
            return
        }
        val layoutParams = needOffsetView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin += BarUtils.getStatusBarHeight()
        needOffsetView.layoutParams = layoutParams
        needOffsetView.setTag(R.id.statusbarutil_fake_status_bar_view, true)
    }

    /**
     * For an activity whose fragments each lay out their own top image; the bar itself is set up
     * as in setTranslucentForImageView.
     */
    fun setTranslucentForImageViewInFragment(activity: Activity, needOffsetView: View?) {
        setTranslucentForImageView(activity, needOffsetView)
    }
}
