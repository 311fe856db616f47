/*
 * Requests the match card list for an ISelectRefreshCardView and hands the result to it.
 * getMatchCardList signs a map of udid, timestamp and user token, calls API.getMatchCardList on
 * the io scheduler, and delivers the SelectRefreshCardEntity on the main thread. Its subscription
 * goes into disposables, which onCleared clears.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel

import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.SelectRefreshCardEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.ISelectRefreshCardView
import com.torvovex.secretplanetandroid.util.RetrofitHelper

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SelectRefreshCardModel(private var mView: ISelectRefreshCardView) : ViewModel() {

    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }
    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * Here getVerifyCode is called with no timestamp argument and its result is sent unchanged,
     * without the lowercase step SendGiftModel applies; the token is passed straight from
     * MyApplication rather than read back from params.
     */
    fun getMatchCardList() {
        val timeStamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = mutableMapOf(
            "udid" to MyApplication.getUDID(),
            "timestamp" to timeStamp.toString(),
            "usertoken" to MyApplication.userToken.toString()
        )
        RetrofitHelper.retrofit.create(API::class.java)
            .getMatchCardList(
                MyApplication.userToken,
                params["udid"].getNotEmptyString(),
                timeStamp.toString(),
                params.getVerifyCode()
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<SelectRefreshCardEntity> {
                // Registering the subscription lets onCleared dispose it, so a late response is
                // not delivered to mView.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(data: SelectRefreshCardEntity) {
                    mView.getMatchCardListSuccess(data)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

}
