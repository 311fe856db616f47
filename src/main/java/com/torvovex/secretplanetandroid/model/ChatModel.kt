/*
 * Asks the server to check for chat messages on behalf of an IChatView, and ties the request's
 * lifetime to this ViewModel. checkMessage takes one timestamp and puts it, the device id and the
 * user token in a map for getVerifyCode. It sends the same values to API.checkMessage through
 * RetrofitHelper, runs the call on the io scheduler and hands each ChatMessageEntity to
 * mView.checkMessageSuccess on the main thread. The subscription is stored in disposables, so
 * onCleared can cancel it.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.ChatMessageEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IChatView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ChatModel(private var mView: IChatView) : ViewModel(){

    /**
     * Created on first use. onCleared also reads it, so a model that never subscribed still builds
     * an empty composite when cleared.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun checkMessage() {
        // Read only once, so the timestamp in the map given to getVerifyCode and the one sent as a
        // request argument are the same value.
        val timeStamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.getUDID()
        params["timestamp"] = timeStamp.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .checkMessage(
                MyApplication.userToken,
                getNotEmptyString(params["udid"]),
                timeStamp.toString(),
                getVerifyCode(params))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ChatMessageEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

                override fun onNext(t: ChatMessageEntity) {
                    mView.checkMessageSuccess(t)
                }
            })
    }

}
