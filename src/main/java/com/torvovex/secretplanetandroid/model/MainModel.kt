/*
 * Runs the main screen's two match requests and its bottle pick-up request and reports each parsed
 * result to an IMainView. Each method assembles a map of the device id, user token, a millisecond
 * timestamp and its own inputs, passes that map to getVerifyCode, and sends the same values as
 * named arguments to an API service made from RetrofitHelper's Retrofit. Requests run on the io
 * scheduler and deliver to the view on the main thread, and their subscriptions collect in a
 * lazily created CompositeDisposable that onCleared clears. Both match requests report through
 * giveMeUserMatchSuccess, so the view handles either result the same way.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel

import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.FindBottleEntity
import com.torvovex.secretplanetandroid.entity.MainEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IMainView
import com.torvovex.secretplanetandroid.util.RetrofitHelper

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 主页数据请求处理
 */
class MainModel(view: IMainView) : ViewModel() {

    // 获得上下文处理类
    private var mView: IMainView = view

    // 声明CompositeDisposable(用于退出时注销)
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    fun addDisposable(d: Disposable) {
        // Subscriptions are kept here until onCleared runs.
        disposables.add(d)
    }

    // Activity销毁的时候解除订阅
    override fun onCleared() {
        super.onCleared()
        // Disposing the tracked subscriptions stops responses that arrive after the screen is gone
        // from reaching mView.
        disposables.clear()
    }

    /**
     * 用户比对请求
     */
    fun giveMeUserMatch(type: String = "") {
        // type defaults to an empty string, and that empty value still goes into the map and the
        // request, so the key is always present.
        val timestamp = System.currentTimeMillis()
        val map = mutableMapOf<String, String>()
        map["udid"] = MyApplication.UDID
        map["timestamp"] = timestamp.toString()
        map["usertoken"] = MyApplication.userToken.toString()
        map["type"] = type
        // The udid is read back from the map through getNotEmptyString because map lookups return
        // String?.
        val basePixelCall = RetrofitHelper.getRetrofit().create(API::class.java).giveMeUserMatch(
                usertoken = MyApplication.userToken,
                udid = getNotEmptyString(map["udid"]),
                type = type,
                timestamp = timestamp.toString(),
                verifycode = getVerifyCode(map)
        )
        basePixelCall.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<MainEntity> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: MainEntity) {
                        mView.giveMeUserMatchSuccess(t)
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * 指定用户比对
     */
    fun giveMeSelectUserMatch(cardId: String = "", itemId: String = "") {
        // With the defaults, cardId and itemId go into both the map and the request as empty
        // strings.
        val timestamp = System.currentTimeMillis()
        val map = mutableMapOf<String, String>()
        map["udid"] = MyApplication.UDID
        map["timestamp"] = timestamp.toString()
        map["usertoken"] = MyApplication.userToken.toString()
        map["cardid"] = cardId
        map["itemid"] = itemId
        val basePixelCall = RetrofitHelper.getRetrofit().create(API::class.java).giveMeSelectUserMatch(
                usertoken = MyApplication.userToken,
                udid = getNotEmptyString(map["udid"]),
                cardid = cardId,
                itemid = itemId,
                timestamp = timestamp.toString(),
                verifycode = getVerifyCode(map))
        basePixelCall.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<MainEntity> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: MainEntity) {
                        // This is the same callback giveMeUserMatch uses, so the view gets no sign
                        // of which of the two requests answered.
                        mView.giveMeUserMatchSuccess(t)
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * 捡瓶子
     */
    fun findBottle(type: String = "") {
        val timestamp = System.currentTimeMillis()
        val map = mutableMapOf<String, String>()
        map["udid"] = MyApplication.UDID
        map["timestamp"] = timestamp.toString()
        map["usertoken"] = MyApplication.userToken.toString()
        // The key matches the named argument, so the value that feeds getVerifyCode equals the one
        // sent.
        map["type"] = type;
        val basePixelCall = RetrofitHelper.getRetrofit().create(API::class.java).findBottle(
                usertoken = MyApplication.userToken,
                udid = getNotEmptyString(map["udid"]),
                timestamp = timestamp.toString(),
                type = type,
                verifycode = getVerifyCode(map))
        // Subscribing on io and observing on the main thread keeps the network call off the UI
        // thread while findBottleSuccess runs on it.
        basePixelCall.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<FindBottleEntity> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: FindBottleEntity) {
                        mView.findBottleSuccess(t)
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
    }

}
