/*
 * Runs the recharge screen's requests and forwards each response to the IRechargeMoneyView
 * supplied at construction. These requests load the pay-info list, place a coin payment and query
 * an order's result. Each method builds a LinkedHashMap of the signed fields for getVerifyCode and
 * sends the same values to the API on an IO thread. It then calls the view on the main thread. All
 * subscriptions collect in one CompositeDisposable that onCleared clears, so responses arriving
 * after that are dropped.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.PayDuckCoinEntity
import com.torvovex.secretplanetandroid.entity.PayResultEntity
import com.torvovex.secretplanetandroid.entity.RechargeMoneyEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IRechargeMoneyView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.LinkedHashMap

/**
 * mView must be supplied by whoever builds this ViewModel, since there is no no-argument
 * constructor for the default factory to use.
 */
class RechargeMoneyModel(private var mView: IRechargeMoneyView) : ViewModel() {

    /**
     * Lazily created on the first subscription and shared by all three requests.
     */
    private val disposables by lazy { CompositeDisposable() }
    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes every pending request so no callback reaches the view once the ViewModel is
        // cleared.
        disposables.clear()
    }

    fun getPayInfoList() {
        // The same timestamp goes into the map and the request, so the verify code covers the
        // value actually sent.
        val timestamp = System.currentTimeMillis()
        val paramsMap = LinkedHashMap<String, String>()
        paramsMap["udid"] = MyApplication.UDID
        paramsMap["timestamp"] = timestamp.toString()
        // type is empty here and in the request argument below, so the signed map and the sent
        // fields stay equal.
        paramsMap["type"] = ""
        paramsMap["usertoken"] = MyApplication.userToken.toString()
        val api = RetrofitHelper.retrofit.create(API::class.java)
        api.getPayInfoList(
            usertoken = MyApplication.userToken,
            udid = paramsMap["udid"].getNotEmptyString(),
            timestamp = timestamp.toString(),
            verifycode = paramsMap.getVerifyCode(),
            type = ""
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RechargeMoneyEntity> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: RechargeMoneyEntity) {
                    mView.getPayInfoListSuccess(t)
                }

                override fun onError(e: Throwable) {
                }

            })
    }


    /**
     * appleFeeId is sent as payid and payType as type; neither is checked here, so empty values go
     * out unchanged.
     */
    fun payDuckCoin(payType: String, appleFeeId: String) {
        val timestamp = System.currentTimeMillis()
        val paramsMap = LinkedHashMap<String, String>()
        paramsMap["udid"] = MyApplication.UDID
        paramsMap["timestamp"] = timestamp.toString()
        paramsMap["usertoken"] = MyApplication.userToken.toString()
        paramsMap["payid"] = appleFeeId
        paramsMap["type"] = payType
        // The three extrainfo fields are empty, and the literal empty strings passed below must
        // stay in step with these map entries.
        paramsMap["extrainfo1"] = ""
        paramsMap["extrainfo2"] = ""
        paramsMap["extrainfo3"] = ""
        val api = RetrofitHelper.retrofit.create(API::class.java)
        api.payDuckCoin(
            payid = appleFeeId,
            type = payType,
            extrainfo1 = "",
            extrainfo2 = "",
            extrainfo3 = "",
            usertoken = MyApplication.userToken,
            udid = paramsMap["udid"].getNotEmptyString(),
            timestamp = timestamp.toString(),
            verifycode = paramsMap.getVerifyCode()
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<PayDuckCoinEntity> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: PayDuckCoinEntity) {
                    // The payment response is handed to the view as is; what is done with it next
                    // is up to payDuckCoinSuccess.
                    mView.payDuckCoinSuccess(t)
                }

                override fun onError(e: Throwable) {
                }

            })
    }

    /**
     * orderId is sent as outtradeno; each call makes a single request, with no retry or polling
     * here.
     */
    fun getPayResult(orderId: String) {
        val timestamp = System.currentTimeMillis()
        val paramsMap = LinkedHashMap<String, String>()
        paramsMap["udid"] = MyApplication.UDID
        paramsMap["timestamp"] = timestamp.toString()
        paramsMap["usertoken"] = MyApplication.userToken.toString()
        paramsMap["outtradeno"] = orderId
        val api = RetrofitHelper.retrofit.create(API::class.java)
        api.getPayResult(
            outtradeno = orderId,
            usertoken = MyApplication.userToken,
            udid = paramsMap["udid"].getNotEmptyString(),
            timestamp = timestamp.toString(),
            verifycode = paramsMap.getVerifyCode()
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<PayResultEntity> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: PayResultEntity) {
                    // Each result reaches the view on the main thread, one callback per emitted
                    // response.
                    mView.getPayResultSuccess(t)
                }

                override fun onError(e: Throwable) {
                }

            })
    }
}
