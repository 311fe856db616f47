/*
 * Shows the size of the app's internal cache directory and lets the user empty it.
 */
package com.torvovex.secretplanetandroid.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.torvovex.secretplanetandroid.R
import com.google.android.material.card.MaterialCardView

class CacheManagerActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mIvBack: ImageView
    private lateinit var mTvAppCache: TextView
    private lateinit var mMcAppClear: MaterialCardView

    override fun initView() {
        mIvBack = findViewById(R.id.mIvBack)
        mTvAppCache = findViewById(R.id.mTvAppCache)
        mMcAppClear = findViewById(R.id.mMcAppClear)
    }

    override fun initData() {
        // The size is measured only once, when the screen opens, and is shown as text.
        mTvAppCache.text = FileUtils.getSize(PathUtils.getInternalAppCachePath())
    }

    override fun initListener() {
        mIvBack.setOnClickListener(this)
        mMcAppClear.setOnClickListener(this)
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_cache_manager
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.mIvBack -> {
                finish()
            }
            R.id.mMcAppClear -> {
                FileUtils.deleteAllInDir(PathUtils.getInternalAppCachePath())
                // The label is set to 0B directly rather than measured again, so it does not
                // reflect any files written after the delete.
                mTvAppCache.text = "0B"
            }
        }
    }
}
