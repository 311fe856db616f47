/*
 * Loads the page named by the intent's "url" extra with JavaScript on and shows the "title" extra
 * above it; both extras go through getNotEmptyString before use.
 */
package com.torvovex.secretplanetandroid.activity

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.torvovex.secretplanetandroid.R
import com.torvovex.secretplanetandroid.getNotEmptyString

/**
 * Shows the page at the "url" extra under the "title" extra. Links open inside this WebView.
 */
class WebActivity : BaseActivity() {

    private lateinit var mIvBack: ImageView
    private lateinit var mTvTitle: TextView
    private lateinit var mWebView: WebView

    override fun setLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initView() {
        mIvBack = findViewById(R.id.mIvBack)
        mTvTitle = findViewById(R.id.mTvTitle)
        mWebView = findViewById(R.id.mWebView)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData() {
        mTvTitle.text = getNotEmptyString(intent.getStringExtra("title"))
        mWebView.settings.javaScriptEnabled = true
        // Without any WebViewClient, link navigation is handed to another app; this default client
        // keeps it in this view.
        mWebView.webViewClient = WebViewClient()
        mWebView.loadUrl(getNotEmptyString(intent.getStringExtra("url")))
    }

    override fun initListener() {
        // Back only finishes the activity; it does not step back through the WebView's page
        // history.
        mIvBack.setOnClickListener {
            finish()
        }
    }
}
