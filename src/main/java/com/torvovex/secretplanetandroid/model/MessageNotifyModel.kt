/*
 * Fetches and updates the notification settings for the message-notify screen and passes each
 * MessageNotifyEntity to an IMessageNotifyView. Both methods build a map of the device id, user
 * token, millisecond timestamp and any settings, give it to getVerifyCode, and send the same
 * values as named arguments to an API service made from RetrofitHelper's Retrofit. Work runs on
 * the io scheduler with results on the main thread, and each subscription joins a lazily made
 * CompositeDisposable that onCleared clears.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel

import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.MessageNotifyEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IMessageNotifyView
import com.torvovex.secretplanetandroid.util.RetrofitHelper

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 消息通知设置页面数据请求处理
 */
class MessageNotifyModel(view: IMessageNotifyView) : ViewModel() {

    // 获得上下文处理类
    private var mView: IMessageNotifyView = view

    // 声明CompositeDisposable(用于退出时注销)
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * Called from every observer's onSubscribe, so each request can be cancelled together when the
     * ViewModel is cleared.
     */
    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    // Activity销毁的时候解除订阅
    override fun onCleared() {
        super.onCleared()
        // clear() disposes the pending requests but keeps the container usable.
        disposables.clear()
    }


    /**
     * 获得消息通知的设置
     */
    fun getPushSet() {
        // One timestamp value feeds both the map and the timestamp argument.
        val timestamp = System.currentTimeMillis()
        val map = mutableMapOf<String, String>()
        map["udid"] = MyApplication.UDID
        map["timestamp"] = timestamp.toString()
        map["usertoken"] = MyApplication.userToken.toString()
        val basePixelCall = RetrofitHelper.getRetrofit().create(API::class.java).getPushSet(
                usertoken = MyApplication.userToken,
                udid = getNotEmptyString(map["udid"]),
                timestamp = timestamp.toString(),
                verifycode = getVerifyCode(map))
        // The request runs on the io scheduler and getPushSetSuccess runs on the main thread.
        basePixelCall.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<MessageNotifyEntity> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: MessageNotifyEntity) {
                        mView.getPushSetSuccess(t)
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * 设置消息通知的设置
     */
    fun setPush(total: Int, addFans: Int, like: Int, reply: Int, talk: Int, bottle: Int, type: Int) {
        // The timestamp is taken once so the verify-code map and the request agree on it.
        val timestamp = System.currentTimeMillis()
        val map = mutableMapOf<String, String>()
        map["udid"] = MyApplication.UDID
        map["timestamp"] = timestamp.toString()
        map["usertoken"] = MyApplication.userToken.toString()
        // Each Int flag is sent as its decimal text, so 1 becomes "1".
        map["pushaccept"] = total.toString()
        map["pushfollow"] = addFans.toString()
        map["pushlike"] = like.toString()
        map["pushdiscuss"] = reply.toString()
        map["pushtalk"] = talk.toString()
        // The bottle flag is keyed pushdriftbottle in the map while the API argument is named
        // bottle.
        map["pushdriftbottle"] = bottle.toString()
        val basePixelCall = RetrofitHelper.getRetrofit().create(API::class.java).setPush(
                udid = getNotEmptyString(map["udid"]),
                pushaccept = total.toString(),
                pushfollow = addFans.toString(),
                pushlike = like.toString(),
                pushdiscuss = reply.toString(),
                pushtalk = talk.toString(),
                bottle = bottle.toString(),
                usertoken = MyApplication.userToken,
                timestamp = timestamp.toString(),
                verifycode = getVerifyCode(map))
        basePixelCall.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<MessageNotifyEntity> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: MessageNotifyEntity) {
                        // type is never sent; the observer captures it and hands it back to the
                        // view with the result.
                        mView.setPushSuccess(t, type)
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
    }

}
