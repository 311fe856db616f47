/*
 * Fetches the account's user information and passes it to an IAccountMoneyView. getUserInfo builds
 * a parameter map, runs the API call on an IO thread and calls mView.getUserInfoSuccess on the
 * main thread with the UserInfoEntity. The Disposable from each subscription is collected so
 * onCleared can stop outstanding requests before they reach the view.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IAccountMoneyView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AccountMoneyModel(private var mView:IAccountMoneyView) : ViewModel(){
    /**
     * Created lazily on first use; clear() disposes every held subscription but leaves the
     * container usable.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    fun addDisposable(d:Disposable){
        disposables.add(d)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    //获取账户信息
    fun getUserInfo(){
        val responseTime = System.currentTimeMillis()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.UDID
        params["timestamp"] = responseTime.toString()
        // Calling toString on a null token would give the text null here, while the request itself
        // receives the raw userToken.
        params["usertoken"] = MyApplication.userToken.toString()
        // The user id is the constant 0, put into the map that getVerifyCode reads and also sent
        // as 0.toString(), so the two match.
        params["userid"] = 0.toString()
        RetrofitHelper.retrofit.create(API::class.java)
            .getUserInfo(MyApplication.userToken,
                getNotEmptyString(params["udid"]),
                0.toString(),
                responseTime.toString(),
                getVerifyCode(params))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UserInfoEntity>{
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(response: UserInfoEntity) {
                    mView.getUserInfoSuccess(response)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }

            })
    }
}
