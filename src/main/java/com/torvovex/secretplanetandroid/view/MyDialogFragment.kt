/*
 * Shows a confirmation-style dialog with an optional title, plain or spannable body text and two
 * labelled buttons, and reuses one shared fragment instance for every showing. getInstance stores
 * the settings in the fragment's arguments, onCreate copies them into fields, and convertView
 * binds those fields onto the views of R.layout.dialog_fragment_my. Style 2 uses a pair of
 * card-backed buttons whose colors can be set, while every other style uses the plain left and
 * right buttons. Button taps go to an OnReportClickListener set through setOnReportClickListener,
 * whose default methods only dismiss the dialog.
 */
package com.torvovex.secretplanetandroid.view

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.torvovex.secretplanetandroid.R
import kotlin.LazyThreadSafetyMode

class MyDialogFragment : BaseDialog() {

    private lateinit var mBtnStyle2Left: Button

    private lateinit var mBtnStyle2Right: Button

    /**
     * Spannable body set through setContentView; when it is non-empty it takes precedence over
     * mContent, and onDismiss clears it.
     */
    private var mBuilderContent: SpannableStringBuilder? = null

    private lateinit var mCvStyle2Left: CardView

    private lateinit var mCvStyle2Right: CardView

    private lateinit var mLlStyle1: LinearLayout

    private lateinit var mLlStyle2: LinearLayout

    private var mOnReportClickListener: OnReportClickListener ? = null

    /**
     * The value 2 selects the card-button layout; any other value, including the default 0,
     * selects the plain buttons.
     */
    private var mStyle: Int = 0

    private lateinit var mView: View

    private lateinit var mTvContent: TextView

    /**
     * These empty-string defaults last only until onCreate reads arguments, because getString
     * returns null for an absent key, so the fields can be null afterwards.
     */
    private var mTitle: String? = ""

    private var mContent: String? = ""

    private var mLeftText: String? = ""

    private var mRightText: String? = ""

    private var mLeftTextColor: String? = ""

    private var mLeftBgColor: String? = ""

    private var mRightTextColor: String? = ""

    private var mRightBgColor: String? = ""

    companion object {
        /**
         * There is one instance for the whole process, created on first access under a lock, and
         * both getInstance overloads return this same object.
         */
        private val instanceLazy: MyDialogFragment by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MyDialogFragment()
        }
        fun getInstance() = instanceLazy

        fun getInstance(title: String = "", leftText: String = "", rightText: String = "", content: String = "", style: Int = 0,
                        leftTextColor: String? = "", leftBgColor: String? = "", rightTextColor: String? = "", rightBgColor: String? = ""): MyDialogFragment {
            // Each call replaces the shared instance's whole argument bundle, and any parameter
            // left out falls back to an empty string or style 0, so settings from an earlier call
            // are not kept.
            instanceLazy.arguments = Bundle().apply {
                putString("title", title)
                putString("content", content)
                putString("leftText", leftText)
                putString("rightText", rightText)
                putInt("style", style)
                putString("leftTextColor", leftTextColor)
                putString("leftBgColor", leftBgColor)
                putString("rightTextColor", rightTextColor)
                putString("rightBgColor", rightBgColor)
            }
            return instanceLazy
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, as after calling getInstance() with no parameters only, the fields
        // keep their initial values: empty texts and style 0.
        arguments?.run {
            mTitle = getString("title")
            mContent = getString("content")
            mLeftText = getString("leftText")
            mRightText = getString("rightText")
            mStyle = getInt("style", 0)
            mLeftTextColor = getString("leftTextColor")
            mLeftBgColor = getString("leftBgColor")
            mRightTextColor = getString("rightTextColor")
            mRightBgColor = getString("rightBgColor")
        }
    }

    /**
     * A null holder or dialog makes the whole binding a no-op and leaves the lateinit views
     * unassigned.
     */
    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        holder ?: return
        dialog ?: return
        mLlStyle1 = holder.getView(R.id.mLlStyle1)
        mLlStyle2 = holder.getView(R.id.mLlStyle2)
        mBtnStyle2Left = holder.getView(R.id.mBtnStyle2Left)
        mBtnStyle2Right = holder.getView(R.id.mBtnStyle2Right)
        mCvStyle2Left = holder.getView(R.id.mCvStyle2Left)
        mCvStyle2Right = holder.getView(R.id.mCvStyle2Right)
        mView = holder.getView(R.id.mView)
        val mView0 = holder.getView<View>(R.id.mView0)
        mTvContent = holder.getView(R.id.mTvContent)

        // 设置内容
        if (mContent.isNullOrEmpty()) {
            mTvContent.visibility = View.GONE
        }else {
            mTvContent.visibility = View.VISIBLE
            mTvContent.text = mContent
        }
        // 通过 builder设置自定义内容
        mBuilderContent?.let {
            if (!mBuilderContent.isNullOrEmpty()) {
                mTvContent.visibility = View.VISIBLE
                mTvContent.movementMethod = LinkMovementMethod.getInstance()
                mTvContent.setText(mBuilderContent, TextView.BufferType.SPANNABLE)
            }
        }
        // 设置标题
        if (mTitle.isNullOrEmpty()) {
            holder.getView<TextView>(R.id.mTvTitle).visibility = View.GONE
        }else {
            holder.getView<TextView>(R.id.mTvTitle).visibility = View.VISIBLE
            holder.setText(R.id.mTvTitle, mTitle)
        }
        // For example, style 2 with leftText "Cancel" and leftBgColor "#FF0000" shows mLlStyle2
        // with a red card labelled Cancel, and it hides mView0 and the plain-button row.
        when(mStyle) {
            2-> {
                mView0.visibility = View.GONE
                mLlStyle1.visibility = View.GONE
                mLlStyle2.visibility = View.VISIBLE
                mBtnStyle2Left.text = mLeftText
                mBtnStyle2Right.text = mRightText
                // Any non-empty value goes to Color.parseColor, which throws
                // IllegalArgumentException unless it is a color string such as "#RRGGBB" or
                // "#AARRGGBB". Null or empty keeps the layout's color.
                mLeftBgColor?.takeIf { it.isNotEmpty() }?.run {
                    mCvStyle2Left.setCardBackgroundColor(Color.parseColor(mLeftBgColor))
                }
                mRightBgColor?.takeIf { it.isNotEmpty() }?.run {
                    mCvStyle2Right.setCardBackgroundColor(Color.parseColor(mRightBgColor))
                }

                mLeftTextColor?.takeIf { it.isNotEmpty() }?.run {
                    mBtnStyle2Left.setTextColor(Color.parseColor(mLeftTextColor))
                }
                mRightTextColor?.takeIf { it.isNotEmpty() }?.run {
                    mBtnStyle2Right.setTextColor(Color.parseColor(mRightTextColor))
                }
                // The click handlers pass the label text, with null turned into an empty string,
                // together with this fragment so the listener can dismiss it.
                mBtnStyle2Left.setOnClickListener {
                    mOnReportClickListener?.onLeftClick(mLeftText.orEmpty(), this)
                }
                mBtnStyle2Right.setOnClickListener {
                    mOnReportClickListener?.onRightClick(mRightText.orEmpty(), this)
                }
            }
            else-> {
                holder.setText(R.id.mBtnLeft, mLeftText)
                holder.setText(R.id.mBtnRight, mRightText)
                // If either label is empty, the shared divider mView is hidden, so with only
                // rightText "OK" a single button stands alone with no separator.
                if (mLeftText.isNullOrEmpty()) {
                    mView.visibility = View.GONE
                    holder.getView<TextView>(R.id.mBtnLeft).visibility = View.GONE
                }
                if (mRightText.isNullOrEmpty()) {
                    mView.visibility = View.GONE
                    holder.getView<TextView>(R.id.mBtnRight).visibility = View.GONE
                }
                holder.setOnClickListener(R.id.mBtnLeft) {
                    mOnReportClickListener?.onLeftClick(mLeftText.orEmpty(), this)
                }
                holder.setOnClickListener(R.id.mBtnRight) {
                    mOnReportClickListener?.onRightClick(mRightText.orEmpty(), this)
                }
            }
        }
    }

    override fun setUpLayoutId(): Int {
        return R.layout.dialog_fragment_my
    }

    /**
     * Returns this for chaining, as in setContentView(b).setOnReportClickListener(l); the builder
     * is read only when convertView runs.
     */
    fun setContentView(builder: SpannableStringBuilder): MyDialogFragment {
        mBuilderContent = builder
        return this
    }

    /**
     * The listener stays on the shared instance across dismissals, unlike the builder, which
     * onDismiss clears.
     */
    fun setOnReportClickListener(listener: OnReportClickListener): MyDialogFragment {
        mOnReportClickListener = listener
        return this
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Clearing the builder here stops a spannable body from an earlier showing of the shared
        // instance appearing in the next one.
        mBuilderContent = null
    }

    interface OnReportClickListener {
        /**
         * The default implementations only dismiss, so an implementer who overrides one must call
         * dismiss itself if the dialog should close on that tap.
         */
        fun onLeftClick(text: String, dialogFragment: MyDialogFragment) { dialogFragment.dismiss() }
        fun onRightClick(text: String, dialogFragment: MyDialogFragment) { dialogFragment.dismiss() }
    }
}
