/*
 * Asks the server for version information and hands the result to an IAboutAppView. checkVersion
 * builds a parameter map, sends the API call on an IO thread and passes the AboutAppEntity to
 * mView.checkVersionSuccess on the main thread. Each subscription's Disposable is kept in
 * disposables, and onCleared disposes them so a pending request no longer calls the view once the
 * ViewModel is cleared.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.AboutAppEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IAboutAppView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AboutAppModel(private var mView:IAboutAppView) : ViewModel(){
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    fun addDisposable(d:Disposable){
        disposables.add(d)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    //版本检测
    fun checkVersion(){
        // Read once, so the timestamp in the map given to getVerifyCode and the one sent with the
        // request are the same value.
        val responseTime = System.currentTimeMillis()
        // A LinkedHashMap keeps insertion order, so getVerifyCode sees the keys as udid,
        // timestamp, usertoken.
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.UDID
        params["timestamp"] = responseTime.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        RetrofitHelper.retrofit.create(API::class.java)
            .checkVersion(
                MyApplication.userToken,
                getNotEmptyString(params["udid"]),
                responseTime.toString(), getVerifyCode(params))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<AboutAppEntity>{
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(response: AboutAppEntity) {
                    mView.checkVersionSuccess(response)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }

            })
    }
}
