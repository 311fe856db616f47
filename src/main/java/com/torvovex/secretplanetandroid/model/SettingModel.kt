/*
 * Sends a logout request for this device and user token, and passes the server's answer to the
 * view given in the constructor. The udid, timestamp and token are put in a map only to derive the
 * verify code, and the call itself gets them as separate arguments. Subscriptions go into a lazily
 * made composite that onCleared clears, which ends a request the screen no longer needs.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.ISettingView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SettingModel(private var mView: ISettingView) : ViewModel() {

    private val disposables: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun outLogin() {

        // One timestamp value is used for both the map and the timestamp argument, so the code is
        // worked out over the same time that is sent.
        val timestamp = System.currentTimeMillis()

        val maps: MutableMap<String, String> = mutableMapOf()
        maps["udid"] = MyApplication.UDID
        maps["timestamp"] = timestamp.toString()
        maps["usertoken"] = MyApplication.userToken

        // getVerifyCode gets the map and the timestamp string, and its result is lowercased before
        // sending, so capital letters in it go out in lower case.
        RetrofitHelper.retrofit
                .create(API::class.java)
                .outLogin(maps["usertoken"].getNotEmptyString(),
                        maps["udid"].getNotEmptyString(),
                        timestamp.toString(),
                        getVerifyCode(maps, timestamp.toString()).lowercase())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<UserInfoEntity> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: UserInfoEntity) {
                        // The answer reaches the view on the main thread as received.
                        mView.outLoginSuccess(t)
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
    }
}
