/*
 * Turns the 18+ mode on or off with a password and reports the outcome to an IAfter18PassWordView.
 * changeYoungMode puts the action and password together with the device and token fields into a
 * map for getVerifyCode. It sends the call on an IO thread and gives the After18PassWordEntity to
 * the view on the main thread. Subscriptions are kept so onCleared can dispose them.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.After18PassWordEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IAfter18PassWordView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class After18PassWordModel(private var mView:IAfter18PassWordView) : ViewModel(){
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    fun addDisposable(d:Disposable){
        disposables.add(d)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    //打开/关闭18+模式
    fun changeYoungMode(type:String,password:String){
        // One timestamp value serves both the map and the request.
        val responseTime = System.currentTimeMillis()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.UDID
        params["timestamp"] = responseTime.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        // The same type string is stored as action here and passed as the first request argument.
        params["action"] = type
        params["passwd"] = password
        RetrofitHelper.retrofit.create(API::class.java)
            .changeYoungMode(type,password,
                MyApplication.userToken,
                getNotEmptyString(params["udid"]),
                responseTime.toString(), getVerifyCode(params))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<After18PassWordEntity>{
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(response: After18PassWordEntity) {
                    // type is handed back with the response so the view can tell which of the two
                    // actions finished.
                    mView.changeYoungModeSuccess(response, type)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }

            })
    }
}
