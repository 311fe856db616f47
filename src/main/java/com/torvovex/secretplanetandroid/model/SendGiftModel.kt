/*
 * Loads the gift list for an ISendGiftView. getTalkGiftList signs udid, timestamp and user token,
 * calls API.getTalkGiftList on the io scheduler, and passes the TalkGiftEntity to the view on the
 * main thread. onCleared clears the disposables that hold the pending request.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel

import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.TalkGiftEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.ISendGiftView
import com.torvovex.secretplanetandroid.util.RetrofitHelper

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SendGiftModel(private var mView: ISendGiftView) : ViewModel() {

    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }
    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * The token and udid are both read back from params through getNotEmptyString. The verify code
     * is computed with the same timestamp string that is sent and then lowercased, so a result of
     * "AB12" becomes "ab12".
     */
    fun getTalkGiftList() {
        val timeStamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = mutableMapOf(
            "udid" to MyApplication.getUDID(),
            "timestamp" to timeStamp.toString(),
            "usertoken" to MyApplication.userToken
        )
        RetrofitHelper.retrofit.create(API::class.java)
            .getTalkGiftList(
                params["usertoken"].getNotEmptyString(), params["udid"].getNotEmptyString(),
                timeStamp.toString(),
                params.getVerifyCode(timeStamp.toString()).lowercase()
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<TalkGiftEntity> {
                // Adding the disposable here ties the request's lifetime to this ViewModel, so
                // clearing it stops delivery to mView.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(data: TalkGiftEntity) {
                    mView.getTalkGiftListSuccess(data)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

}
