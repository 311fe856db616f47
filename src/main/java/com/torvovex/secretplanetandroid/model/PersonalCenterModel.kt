package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IPersonalCenterView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PersonalCenterModel(view: IPersonalCenterView) : ViewModel() {
    private var mView: IPersonalCenterView = view

    /**
     * Shared by every request this model starts, so a single clear() stops them all.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    //添加事件
    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }



    //获取个人信息
    fun getUserInfo(){
        // Taken once so that the map entry and the timestamp argument carry an identical value.
        val timeStamp = System.currentTimeMillis()
        // linkedMapOf keeps the insertion order written here, so getVerifyCode sees the keys in
        // the same order on every call.
        val params = linkedMapOf(
            "udid" to MyApplication.UDID,
            "timestamp" to "$timeStamp",
            "usertoken" to MyApplication.userToken.toString(),
            "userid" to "0"
        )

        val api = RetrofitHelper.retrofit.create(API::class.java)

        // The literal "0" appears both as the map's userid and as the request argument, so the
        // value the verify code is derived from matches the one sent.
        api.getUserInfo(MyApplication.userToken, params["udid"].getNotEmptyString(),"0", "$timeStamp", params.getVerifyCode())
            //指定事件产生的线程
            .subscribeOn(Schedulers.io())
            //指定事件消费的线程
            .observeOn(AndroidSchedulers.mainThread())
            //订阅观察者
            .subscribe(object : Observer<UserInfoEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                // Runs on the main thread because of observeOn above.
                override fun onNext(t: UserInfoEntity) {
                    mView.getUserInfoSuccess(t)
                }
                override fun onComplete() {
                }
                override fun onError(e: Throwable) {
                }
            })
    }




}
