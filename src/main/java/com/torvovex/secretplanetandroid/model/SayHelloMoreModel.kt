/*
 * Fetches say-hello package data for ISayHelloMoreView. It sends only udid, timestamp and the user
 * token, the same three fields it puts into the map given to getVerifyCode. The call runs on the
 * IO scheduler, and the reply is passed to the view on the main thread. Every subscription is kept
 * in a CompositeDisposable that is cleared in onCleared.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.SayHelloMoreEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.ISayHelloMoreView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SayHelloMoreModel(view: ISayHelloMoreView) : ViewModel() {
    private var mView: ISayHelloMoreView = view;
    /**
     * Created on first use by addDisposable or onCleared.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes a fetch still in flight, so the view is not called after the model is cleared.
        disposables.clear()
    }

    fun getSayHelloPackage() {
        // One timestamp serves both the map and the request, so they match.
        val timeStamp = System.currentTimeMillis();
        val inputMap: MutableMap<String, String> = mutableMapOf(
            "udid" to MyApplication.UDID,
            "timestamp" to timeStamp.toString(),
            "usertoken" to MyApplication.userToken.toString()
        );
        RetrofitHelper.retrofit.create(API::class.java)
            .getSayHelloPackage(
                MyApplication.userToken,
                inputMap["udid"].getNotEmptyString(),
                timeStamp.toString(),
                getVerifyCode(inputMap))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<SayHelloMoreEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d);
                }

                // The reply goes straight to the view, unchecked.
                override fun onNext(sayHelloMoreEntity: SayHelloMoreEntity) {
                    mView.getSayHelloPackageSuccess(sayHelloMoreEntity);
                }

                // Errors are dropped; the view gets no callback when the fetch fails.
                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }

            })
    }
}
