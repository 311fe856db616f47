/*
 * Shows a four-digit password dialog that either sets a new password, asking for it twice, or
 * checks an existing one, depending on the "type" argument. One EditText takes the digits. Its
 * TextWatcher copies each character into one of four TextViews and moves the highlighted
 * background to the next box. Once four digits are entered, viewModel.changeYoungMode is called
 * with "on" or "off", and changeYoungModeSuccess passes the result to the OnInputOverListener.
 * Callers take the shared object from getInstance, which sets the arguments before convertView
 * builds the views; onDismiss puts the title and boxes back into their starting state.
 */
package com.torvovex.secretplanetandroid.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.entity.After18PassWordEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.model.After18PassWordModel
import com.torvovex.secretplanetandroid.service.IAfter18PassWordView
import com.torvovex.secretplanetandroid.view.BaseDialog
import com.torvovex.secretplanetandroid.view.ViewHolder
import kotlin.LazyThreadSafetyMode

class After18PasswordDialogFragment : BaseDialog(), IAfter18PassWordView {

    /**
     * Created once per fragment object, so every show of the shared companion instance uses this
     * same model.
     */
    private val viewModel = After18PassWordModel(this)

    private var mType: Int = 0//0开启，1关闭
    private lateinit var mEtCode: EditText
    private lateinit var mTvCode1: TextView
    private lateinit var mTvCode2: TextView
    private lateinit var mTvCode3: TextView
    private lateinit var mTvCode4: TextView
    private lateinit var mTvTitle: TextView
    private lateinit var mTvSubTitle: TextView
    private lateinit var mIvBack: ImageView
    private var mFirstPassword: String = ""//开启时保存第一次密码，与第二次密码进行匹配
    /**
     * Set through setOnInputOverListener and cleared in onDestroy; inputOver receives "" after a
     * successful check and "ok" after a successful set-up.
     */
    private var mListener: OnInputOverListener? = null

    /**
     * Restores the title, subtitle, text and highlight that convertView sets, because the same
     * object is shown again later.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (mType != 0) {
            mTvTitle.text = "验证独立密码"
            mTvSubTitle.visibility = View.INVISIBLE
        } else {
            mTvTitle.text = "设置独立密码"
            mFirstPassword = ""
            mTvSubTitle.visibility = View.VISIBLE
        }
        // Clearing the text runs afterTextChanged with an empty code, which blanks and highlights
        // the first box as well.
        mEtCode.text.clear()
        changeShowCode()
        mTvCode1.setBackgroundResource(R.drawable.shape_gray_code_select)
        mTvCode1.text = ""
        mTvCode2.text = ""
        mTvCode3.text = ""
        mTvCode4.text = ""
        KeyboardUtils.hideSoftInput(mEtCode)
    }

    /**
     * Reads "type" from the arguments set by getInstance; with no arguments, mType keeps its value
     * from the previous show.
     */
    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {
        arguments?.let {
            mType = it.getInt("type", 0)
        }
        holder?.let { holder ->
            mIvBack = holder.getView(R.id.mIvBack)
            mTvTitle = holder.getView(R.id.mTvTitle)
            mTvSubTitle = holder.getView(R.id.mTvSubTitle)
            mEtCode = holder.getView(R.id.mEtCode)
            mTvCode1 = holder.getView(R.id.mTvCode1)
            mTvCode2 = holder.getView(R.id.mTvCode2)
            mTvCode3 = holder.getView(R.id.mTvCode3)
            mTvCode4 = holder.getView(R.id.mTvCode4)
            if (mType != 0) {
                mTvTitle.text = "验证独立密码"
                mTvSubTitle.visibility = View.INVISIBLE
            } else {
                mTvTitle.text = "设置独立密码"
                mFirstPassword = ""
                mTvSubTitle.visibility = View.VISIBLE
            }
            mEtCode.text.clear()
            //刷新界面
            changeShowCode()
            mTvCode1.setBackgroundResource(R.drawable.shape_gray_code_select)
            mTvCode1.text = ""
            mTvCode2.text = ""
            mTvCode3.text = ""
            mTvCode4.text = ""
            mEtCode.requestFocus()
            KeyboardUtils.showSoftInput(mEtCode)
        }
        // Returning true consumes the touch, so the EditText's default touch handling does not
        // run; it only takes focus and opens the keyboard.
        mEtCode.setOnTouchListener { v, event ->
            mEtCode.requestFocus()
            KeyboardUtils.showSoftInput(mEtCode)
            true
        }
        mIvBack.setOnClickListener {
            KeyboardUtils.hideSoftInput(mEtCode)
            dismiss()
        }
        // The length of the whole text picks the step. For example, typing "7" then "3" gives
        // "73", length 2: all boxes go unselected, the third box is highlighted and the second
        // shows "3". Boxes after the current length are blanked, so deleting a digit clears its
        // box. A length above four matches no branch.
        mEtCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val code = mEtCode.text.toString().getNotEmptyString()
                when (code.length) {
                    0 -> {
                        changeShowCode()
                        mTvCode1.setBackgroundResource(R.drawable.shape_gray_code_select)
                        mTvCode1.text = ""
                    }
                    1 -> {
                        changeShowCode()
                        mTvCode2.setBackgroundResource(R.drawable.shape_gray_code_select)
                        mTvCode1.text = code
                        mTvCode2.text = ""
                        mTvCode3.text = ""
                        mTvCode4.text = ""
                    }
                    2 -> {
                        changeShowCode()
                        mTvCode3.setBackgroundResource(R.drawable.shape_gray_code_select)
                        mTvCode2.text = code.substring(1, 2)
                        mTvCode3.text = ""
                        mTvCode4.text = ""
                    }
                    3 -> {
                        changeShowCode()
                        mTvCode4.setBackgroundResource(R.drawable.shape_gray_code_select)
                        mTvCode3.text = code.substring(2, 3)
                        mTvCode4.text = ""
                    }
                    4 -> {
                        changeShowCode()
                        mTvCode4.setBackgroundResource(R.drawable.shape_gray_code_select)
                        mTvCode4.text = code.substring(3, 4)
                        // At four digits, check mode sends "off" with the code. Set-up mode stores
                        // the first entry and clears the field for the repeat, then sends "on"
                        // only when the second entry equals the first.
                        if (mType != 0) {
                            //验证独立模式
                            viewModel.changeYoungMode("off", code)
                        } else if (mFirstPassword.isEmpty()) {
                            //第一次输入
                            mFirstPassword = code
                            // The watcher runs again here with length 0 before the lines below,
                            // which repeat the same reset and then change the title.
                            mEtCode.text.clear()
                            changeShowCode()
                            mTvCode1.setBackgroundResource(R.drawable.shape_gray_code_select)
                            mTvCode1.text = ""
                            mTvCode2.text = ""
                            mTvCode3.text = ""
                            mTvCode4.text = ""
                            mTvTitle.text = "请再次输入"
                        } else {
                            //第二次输入
                            if (mFirstPassword == code) {
                                viewModel.changeYoungMode("on", code)
                            } else {
                                ToastUtils.showShort("两次密码输入不一致")
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    override fun setUpLayoutId() = R.layout.dialog_fragment_after_18_password

    override fun onDestroy() {
        super.onDestroy()
        mListener = null
    }

    /**
     * For type "off" with ret "ok", the keyboard closes and the listener gets "". Any other type
     * with ret "ok" shows a success toast and passes "ok". Otherwise the error text is shown and
     * the dialog stays open. The listener receives instance, which is this same object when the
     * dialog came from the companion.
     */
    override fun changeYoungModeSuccess(t: After18PassWordEntity, type: String) {
        if (type == "off") {
            if (t.ret == "ok") {
                //关闭独立模式
                KeyboardUtils.hideSoftInput(mEtCode)
                //传递验证结果
                mListener?.inputOver(instance, "")
            } else {
                ToastUtils.showShort(t.error.toString())
            }
        } else {
            if (t.ret == "ok") {
                ToastUtils.showShort("设置成功")
                KeyboardUtils.hideSoftInput(mEtCode)
                //传递验证结果
                mListener?.inputOver(instance, "ok")
            } else {
                ToastUtils.showShort(t.error.toString())
            }
        }
    }

    //重置所有成未选中状态
    private fun changeShowCode() {
        mTvCode1.setBackgroundResource(R.drawable.shape_gray_code_unselect)
        mTvCode2.setBackgroundResource(R.drawable.shape_gray_code_unselect)
        mTvCode3.setBackgroundResource(R.drawable.shape_gray_code_unselect)
        mTvCode4.setBackgroundResource(R.drawable.shape_gray_code_unselect)
    }

    /**
     * Returns instance so the call can be chained after getInstance.
     */
    fun setOnInputOverListener(listener: OnInputOverListener): After18PasswordDialogFragment {
        mListener = listener
        return instance
    }

    companion object {
        /**
         * One shared dialog object is reused for every show, so its fields carry over from one
         * show to the next. The listener is dropped when the dialog is destroyed.
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { After18PasswordDialogFragment() }

        /**
         * Puts a new Bundle on every call, so the next convertView reads this type instead of the
         * previous one.
         */
        fun getInstance(type: Int): After18PasswordDialogFragment {
            val bundle = Bundle()
            bundle.putInt("type", type)
            instance.arguments = bundle
            return instance
        }
    }
}
