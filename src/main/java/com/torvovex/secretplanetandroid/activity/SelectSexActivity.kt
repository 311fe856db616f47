/*
 * Second sign-up step, where the user picks a gender. Tapping the boy or girl row shows that row's
 * mark, hides the other row's mark, and sets mGender to 1 or 2. Next passes the incoming name and
 * mGender on to SelectBirthdayActivity.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.google.android.material.button.MaterialButton

class SelectSexActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mIvBack: ImageView
    private lateinit var mIvBoy: ImageView
    private lateinit var mIvGirl: ImageView
    private lateinit var mLlBoy: LinearLayout
    private lateinit var mLlGirl: LinearLayout
    private lateinit var mTvNext: MaterialButton

    /**
     * Starts at 1, so tapping Next without choosing a row sends 1.
     */
    private var mGender = 1
    private var mName = ""

    override fun initView() {
        mIvBack = findViewById(R.id.mIvBack)
        mLlBoy = findViewById(R.id.mLlBoy)
        mLlGirl = findViewById(R.id.mLlGirl)
        mIvBoy = findViewById(R.id.mIvBoy)
        mIvGirl = findViewById(R.id.mIvGirl)
        mTvNext = findViewById(R.id.mTvNext)
    }

    override fun initData() {
        // The name is only passed on unchanged to the next screen.
        mName = intent.getStringExtra("name").getNotEmptyString()
    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mLlBoy.setOnClickListener(this)
        mLlGirl.setOnClickListener(this)
        mTvNext.setOnClickListener(this)
    }

    override fun setLayoutId(): Int = R.layout.activity_select_sex

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.mIvBack -> {
                finish()
            }
            R.id.mLlBoy -> {
                mIvGirl.visibility = View.INVISIBLE
                mIvBoy.visibility = View.VISIBLE
                mGender = 1
            }
            R.id.mLlGirl -> {
                mIvBoy.visibility = View.INVISIBLE
                mIvGirl.visibility = View.VISIBLE
                mGender = 2
            }
            R.id.mTvNext -> {
                // This activity is not finished, so going back returns here with the last choice
                // still kept in mGender.
                val intent = Intent()
                intent.setClass(this, SelectBirthdayActivity::class.java)
                intent.putExtra("name", mName)
                intent.putExtra("gender",mGender)
                startActivity(intent)
            }
        }
    }
}
