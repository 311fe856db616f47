/*
 * Fetches match details for another user and hands them to the view given at construction.
 * getMatchInfo builds a parameter map and issues the request on an IO thread. The resulting
 * FindSuccessEntity reaches mView on the main thread. Every subscription goes into one
 * CompositeDisposable, which onCleared empties when the ViewModel is torn down.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.FindSuccessEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IPairScoreDetailsView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PairScoreDetailsModel(view: IPairScoreDetailsView) : ViewModel() {
    private var mView: IPairScoreDetailsView = view

    /**
     * Created on first access. If onCleared runs before any request, it creates an empty container
     * and clears it.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    //添加事件
    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    /**
     * clear() disposes every tracked subscription, so a request still in flight delivers nothing
     * to mView afterwards.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }
    
    
    
    //获取匹配信息
    fun getMatchInfo(id:String){
        // Read once, so the timestamp inside the map given to getVerifyCode and the one passed as
        // a request argument are the same value.
        val timeStamp = System.currentTimeMillis()
        val params = linkedMapOf(
            "udid" to MyApplication.UDID,
            "timestamp" to "$timeStamp",
            "usertoken" to MyApplication.userToken.toString(),
            "matchuserid" to id
        )
        // A new API proxy is built from the shared Retrofit instance on every call.
        val api = RetrofitHelper.retrofit.create(API::class.java)

        // The udid argument is read back out of the map rather than from MyApplication again, so
        // the argument and the map entry match.
        api.getMatchInfo(MyApplication.userToken, params["udid"].getNotEmptyString(),id, "$timeStamp", params.getVerifyCode())
            //指定事件产生的线程
            .subscribeOn(Schedulers.io())
            //指定事件消费的线程
            .observeOn(AndroidSchedulers.mainThread())
            //订阅观察者
            .subscribe(object : Observer<FindSuccessEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: FindSuccessEntity) {
                    mView.getMatchInfoSuccess(t)
                }
                override fun onComplete() {
                }
                override fun onError(e: Throwable) {
                }
            })
    }
}
