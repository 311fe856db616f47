/*
 * A base DialogFragment for dialogs that are as wide as the screen minus side margins and as tall
 * as their content. onCreateView inflates the subclass's layout and hands it to convertView
 * wrapped in a ViewHolder. onStart then passes the margin, dim, cancel and top placement to
 * applyWindowParams, which is shared with BaseDialog. Unlike BaseDialog there is no fixed width or
 * height. The setters return this, so their values must be set before onStart runs to take effect
 * on that showing.
 */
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
 * Base of the banner-like dialogs (match, incoming call) that can drop in at the top of the
 * screen. The chained settings are applied in onStart.
 */
abstract class BaseMatchDialog : DialogFragment() {

    // 左右边距，单位dp
    private var mMargin = 0
    // 背景透明度
    private var mDimAmount = 0.5f
    // 是否可以点击外部或返回键取消
    private var mOutCancel = true
    // 是否显示在顶部
    private var mShowTop = false

    abstract fun setUpLayoutId(): Int

    /**
     * Called from onCreateView with the newly inflated layout. The window is not sized yet at that
     * point, so only view binding belongs here.
     */
    abstract fun convertView(holder: ViewHolder?, dialog: BaseMatchDialog)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, so it is done in onCreate and not
        // later.
        setStyle(STYLE_NO_TITLE, R.style.BaseMatchDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(setUpLayoutId(), container, false)
        convertView(ViewHolder.create(view), this)
        return view
    }

    override fun onStart() {
        super.onStart()
        // super.onStart shows the dialog and its window, so the window params can only be applied
        // after that call.
        initParams()
    }

    /**
     * The width is in px: for a 1080px-wide screen and mMargin 16dp at density 3, each margin is
     * 48px, giving 1080 - 96 = 984px.
     */
    private fun initParams() {
        applyWindowParams(
            mOutCancel, mDimAmount,
            if (mShowTop) Gravity.TOP else Gravity.CENTER,
            if (mShowTop) R.style.MatchDialogAnimation else 0,
            ScreenUtils.getAppScreenWidth() - 2 * SizeUtils.dp2px(mMargin.toFloat()),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    fun setMargin(defaultMargin: Int): BaseMatchDialog {
        mMargin = defaultMargin
        return this
    }

    fun setDimAmout(dimAmount: Float): BaseMatchDialog {
        mDimAmount = dimAmount
        return this
    }

    /**
     * True puts the window at Gravity.TOP with MatchDialogAnimation. False centers it and passes
     * 0, so there is no window animation.
     */
    fun setShowTop(showTop: Boolean): BaseMatchDialog {
        mShowTop = showTop
        return this
    }

    fun setOutCancel(outCancel: Boolean): BaseMatchDialog {
        mOutCancel = outCancel
        return this
    }

    /**
     * The class name is used as the fragment tag.
     */
    fun show(manager: FragmentManager): BaseMatchDialog {
        super.show(manager, javaClass.name)
        return this
    }
}
