package com.torvovex.secretplanetandroid.util

import com.torvovex.secretplanetandroid.BuildConfig
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit instance for API. init() must run first (MyApplication.onCreate).
 */
object RetrofitHelper {

    /**
     * Ends with "/", so API paths and hand-built URLs append straight to it. The JVM system
     * property secretplanet.baseUrl overrides BuildConfig.BASE_URL; it is read on each init().
     */
    var BASE_URL: String = BuildConfig.BASE_URL
        private set

    private lateinit var mRetrofit: Retrofit

    // Both forms are called: RetrofitHelper.retrofit and RetrofitHelper.getRetrofit().
    val retrofit: Retrofit
        @JvmName("retrofit")
        get() = mRetrofit

    fun getRetrofit(): Retrofit = mRetrofit

    fun init() {
        BASE_URL = System.getProperty("secretplanet.baseUrl", BuildConfig.BASE_URL)
        // Uploads carry base64 images and voice in form fields, so reads and writes get more
        // time than OkHttp's 10 s default.
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
        mRetrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }
}
