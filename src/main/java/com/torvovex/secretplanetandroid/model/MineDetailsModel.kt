/*
 * Sends two signed requests for the account screen, one that cancels the account and one that
 * fetches user info, and hands each parsed reply to the IMineDetailsView given at construction.
 * Each method builds a map of the fields being sent and passes it to getVerifyCode, then sends the
 * same values plus the returned code through a Retrofit API proxy. The request runs on the io
 * scheduler and the result comes back on the Android main thread. Every subscription is kept in
 * one CompositeDisposable, which onCleared clears when the ViewModel is discarded.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.MineDetailsEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import com.torvovex.secretplanetandroid.view.IMineDetailsView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MineDetailsModel(private var mView: IMineDetailsView) : ViewModel() {
    /**
     * Created on first use, which is the first onSubscribe call, and holds every in-flight request
     * of this model.
     */
    private val disposables: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing disposes all pending requests, so no callback reaches mView after the ViewModel
        // is gone, and a cleared CompositeDisposable still accepts new ones.
        disposables.clear()
    }

    fun cancelAccount() {
        // Read once so that the signed map and the request carry the same string; for example,
        // 1700000000000 becomes "1700000000000" in both.
        val timeStamp = System.currentTimeMillis()
        val data = mutableMapOf<String, String>()
        data["udid"] = MyApplication.UDID
        data["timestamp"] = timeStamp.toString()
        data["usertoken"] = MyApplication.userToken.toString()
        // The code is derived from the map entries, so each value sent below is taken from the
        // same source as its map entry.
        val calculateAfter = getVerifyCode(data)
        RetrofitHelper.retrofit.create(API::class.java)
            .cancelAccount(
                MyApplication.userToken,
                getNotEmptyString(data["udid"]),
                timeStamp.toString(),
                calculateAfter
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<MineDetailsEntity> {
                override fun onSubscribe(d: Disposable) {
                    // Registers the request so that onCleared can cancel it.
                    addDisposable(d)
                }

                override fun onNext(t: MineDetailsEntity) {
                    mView.cancelAccountSuccess(t)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

    fun getUserInfo() {
        val timeStamp = System.currentTimeMillis()
        val data = mutableMapOf<String, String>()
        data["udid"] = MyApplication.UDID
        data["timestamp"] = timeStamp.toString()
        data["usertoken"] = MyApplication.userToken.toString()
        // The user id is fixed at "0" here and sent as the same "0" below, so the map and the
        // request match.
        data["userid"] = 0.toString()
        val calculateAfter = getVerifyCode(data)
        RetrofitHelper.retrofit.create(API::class.java)
            .getUserInfo(
                MyApplication.userToken,
                getNotEmptyString(data["udid"]),
                0.toString(),
                timeStamp.toString(),
                calculateAfter
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UserInfoEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: UserInfoEntity) {
                    mView.getUserInfoSuccess(t)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }
}
