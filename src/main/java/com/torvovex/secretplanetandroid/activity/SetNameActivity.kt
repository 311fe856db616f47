/*
 * Asks for a name and opens SelectSexActivity with the trimmed name in the "name" extra. The next
 * button starts disabled and is enabled by the text watcher only when getNotEmptyString of the
 * trimmed text has at least 2 characters. initView also sets static PickerView styles, which take
 * effect for PickerViews created afterwards, so they are in place for later screens.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.KeyboardUtils
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.google.android.material.button.MaterialButton
import org.jaaksi.pickerview.widget.PickerView

class SetNameActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mEtName: EditText
    private lateinit var mTvNext: MaterialButton

    override fun setLayoutId(): Int {
        return R.layout.activity_set_name
    }

    override fun initView() {
        mEtName = findViewById(R.id.mEtName)
        mTvNext = findViewById(R.id.mTvNext)
        // Starts disabled, so an empty field cannot advance before the watcher first runs.
        mTvNext.isEnabled = false
        mEtName.requestFocus()
        KeyboardUtils.showSoftInput(mEtName)
        // These are static fields, so the colour and sizes apply process-wide and not only to this
        // screen.
        PickerView.sCenterColor = Color.parseColor("#000000")//设置选中项的字体颜色
        PickerView.sCenterTextSize = 16//设置选中项的字体大小sp单位
        PickerView.sOutTextSize = 14 //设置非选中项的字体大小sp单位
    }

    override fun initData() {
    }

    override fun initListener() {
        mTvNext.setOnClickListener(this)
        mEtName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val name = mEtName.text.toString().trim()
                // The length test uses getNotEmptyString's result rather than the trimmed text
                // directly, so enabling follows whatever that helper returns.
                if (getNotEmptyString(name).length >= 2) {
                    mTvNext.isEnabled = true
                    // The background drawable is set only when the button is enabled; disabling
                    // changes only the tint, so the drawable stays in place after the first
                    // enable.
                    mTvNext.setBackgroundResource(R.drawable.shape_red_next)
                    mTvNext.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this@SetNameActivity, R.color.colorPrimary))
                } else {
                    mTvNext.isEnabled = false
                    mTvNext.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this@SetNameActivity, R.color.gray_99))
                }
            }

        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mTvNext -> {
                val intent = Intent()
                intent.setClass(this, SelectSexActivity::class.java)
                // The name is re-read and trimmed at click time. This activity is not finished, so
                // pressing back from the next screen returns here.
                intent.putExtra("name", mEtName.text.toString().trim())
                startActivity(intent)
                KeyboardUtils.hideSoftInput(mEtName)
            }
        }
    }
}
