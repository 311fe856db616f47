package com.torvovex.secretplanetandroid.view

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.torvovex.secretplanetandroid.R

/**
 * Base of the app's dialogs. A subclass gives its layout and binds it in convertView; callers
 * chain the window settings and then show(). The settings are applied in onStart, so they may be
 * changed up to then.
 */
abstract class BaseDialog : DialogFragment() {

    // 左右边距，单位dp
    private var mMargin = 0
    // 宽高，单位dp；0表示宽度按边距铺满、高度自适应
    private var mWidth = 0
    private var mHeight = 0
    // 背景透明度
    private var mDimAmount = 0.5f
    // 是否可以点击外部或返回键取消
    private var mOutCancel = true

    // 是否显示在底部
    var showBottom = false

    abstract fun setUpLayoutId(): Int

    abstract fun convertView(holder: ViewHolder?, dialog: BaseDialog?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.BaseDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(setUpLayoutId(), container, false)
        convertView(ViewHolder.create(view), this)
        return view
    }

    override fun onStart() {
        super.onStart()
        initParams()
    }

    private fun initParams() {
        applyWindowParams(
            mOutCancel, mDimAmount,
            if (showBottom) Gravity.BOTTOM else Gravity.CENTER,
            if (showBottom) R.style.DialogAnimation else 0,
            if (mWidth == 0) ScreenUtils.getAppScreenWidth() - 2 * SizeUtils.dp2px(mMargin.toFloat())
            else SizeUtils.dp2px(mWidth.toFloat()),
            if (mHeight == 0) WindowManager.LayoutParams.WRAP_CONTENT else SizeUtils.dp2px(mHeight.toFloat())
        )
    }

    fun setMargin(defaultMargin: Int): BaseDialog {
        mMargin = defaultMargin
        return this
    }

    fun setSize(width: Int, height: Int): BaseDialog {
        mWidth = width
        mHeight = height
        return this
    }

    fun setDimAmout(dimAmount: Float): BaseDialog {
        mDimAmount = dimAmount
        return this
    }

    fun setShowBottom(showBottom: Boolean): BaseDialog {
        this.showBottom = showBottom
        return this
    }

    fun setOutCancel(outCancel: Boolean): BaseDialog {
        mOutCancel = outCancel
        return this
    }

    fun show(manager: FragmentManager): BaseDialog {
        super.show(manager, javaClass.name)
        return this
    }
}

/**
 * Applies a dialog's chained settings to its shown window: cancelable, dim, gravity, window
 * animation (0 for none) and size in px. BaseDialog and BaseMatchDialog share it.
 */
internal fun DialogFragment.applyWindowParams(
    outCancel: Boolean, dimAmount: Float, gravity: Int, animation: Int, width: Int, height: Int
) {
    isCancelable = outCancel
    val window = dialog?.window ?: return
    val params = window.attributes
    params.dimAmount = dimAmount
    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    params.gravity = gravity
    window.setWindowAnimations(animation)
    params.width = width
    params.height = height
    window.attributes = params
}
