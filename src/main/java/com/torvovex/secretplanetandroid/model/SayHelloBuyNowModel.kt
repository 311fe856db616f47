/*
 * Loads the user's info and buys a say-hello package for the view behind ISayHelloBuyNowView. Both
 * requests follow the same steps. They put the sent fields and the user token into a map, pass
 * that map to getVerifyCode, send the request on the IO scheduler and deliver the reply to the
 * view on the main thread. Each subscription goes into one CompositeDisposable that onCleared
 * clears, so replies arriving after that are dropped. Failures call nothing on the view.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.BuySayHelloPackageEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.ISayHelloBuyNowView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SayHelloBuyNowModel(view: ISayHelloBuyNowView) : ViewModel() {
    private var mView: ISayHelloBuyNowView = view;
    /**
     * Made on first use; it tracks every running request of this model.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * Called from each observer's onSubscribe so that onCleared can cancel the request.
     */
    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes all tracked requests, so later replies never reach mView.
        disposables.clear()
    }

    // 獲取用戶信息
    fun getUserInfo() {
        val timeStamp = System.currentTimeMillis();
        // The map carries the same udid, timestamp, token and userid 0 as the request, and only
        // the map is passed to getVerifyCode.
        val inputMap: MutableMap<String, String> = mutableMapOf(
            "udid" to MyApplication.UDID,
            "timestamp" to timeStamp.toString(),
            "usertoken" to MyApplication.userToken.toString(),
            "userid" to "0"
        );
        RetrofitHelper.retrofit.create(API::class.java)
            .getUserInfo(
                MyApplication.userToken,
                inputMap["udid"].getNotEmptyString(),
                "0",
                timeStamp.toString(),
                getVerifyCode(inputMap)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UserInfoEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d);
                }

                override fun onNext(userInfoEntity: UserInfoEntity) {
                    // The reply goes to the view unchecked; the view reads its fields.
                    mView.getUserInfoSuccess(userInfoEntity);
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }

            })
    }

    //购买打招呼包
    fun buySayHelloPackage(packageId:String) {
        // The timestamp is read once, so the map and the request carry the same value.
        val timeStamp = System.currentTimeMillis();
        // The caller's packageId appears both here and as the first request argument; an empty id
        // is sent as it is, with no check.
        val inputMap: MutableMap<String, String> = mutableMapOf(
            "udid" to MyApplication.UDID,
            "timestamp" to timeStamp.toString(),
            "usertoken" to MyApplication.userToken.toString(),
            "packageid" to packageId
        );
        // Argument order is packageId, token, udid, timestamp, verify value.
        RetrofitHelper.retrofit.create(API::class.java)
            .buySayHelloPackage(
                packageId,
                MyApplication.userToken,
                inputMap["udid"].getNotEmptyString(),
                timeStamp.toString(),
                getVerifyCode(inputMap)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BuySayHelloPackageEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d);
                }

                override fun onNext(entity: BuySayHelloPackageEntity) {
                    mView.buySayHelloPackageSuccess(entity);
                }

                // Errors are swallowed, so a failed purchase gives the view no callback.
                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }

            })
    }
}
