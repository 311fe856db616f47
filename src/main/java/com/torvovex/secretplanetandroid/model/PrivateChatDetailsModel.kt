/*
 * Sends the private-chat screen's server requests and hands each parsed response to the
 * IPrivateChatDetailsView given at construction. These requests check, add and remove a
 * blacklisted user, clear chat history with a user, load report reasons and file a report. Each
 * request method follows one path: build an ordered map of the signed fields, pass it to
 * getVerifyCode, call the matching API method on an IO thread, and deliver onNext to the view on
 * the main thread. Every subscription goes into one shared CompositeDisposable, which onCleared
 * empties so later responses no longer reach the view.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.BlackListEntity
import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.torvovex.secretplanetandroid.entity.ClearPrivateChatHistoryEntity
import com.torvovex.secretplanetandroid.entity.PrivateChatDetailsEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IPrivateChatDetailsView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder
import java.util.LinkedHashMap

/**
 * There is no no-argument constructor, so the default ViewModelProvider factory cannot create this
 * class; it must be built directly or through a custom factory that passes mView.
 */
class PrivateChatDetailsModel(private var mView: IPrivateChatDetailsView) : ViewModel() {

    /**
     * Created on first use and shared by every request in this class, so onCleared can cancel all
     * subscriptions still in flight at once.
     */
    private val disposables by lazy { CompositeDisposable() }
    /**
     * Called from each observer's onSubscribe, before any response can arrive.
     */
    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    override fun onCleared() {
        super.onCleared()
        // clear disposes every held subscription, so a pending response never calls mView after
        // the ViewModel is cleared, and the container can still take new ones.
        disposables.clear()
    }

    fun hasBlackUser(userId: String) {
        // One timestamp is read and used for both the map and the request, so the verify code is
        // computed over exactly the timestamp the server receives.
        val timestamp = System.currentTimeMillis()
        // The map only feeds getVerifyCode and the udid lookup, while the request fields are
        // passed as named arguments below. A field added on one side must be added on the other.
        // LinkedHashMap keeps insertion order: udid, timestamp, usertoken, then the call's own
        // key.
        val paramsMap = LinkedHashMap<String, String>()
        paramsMap["udid"] = MyApplication.UDID
        paramsMap["timestamp"] = timestamp.toString()
        // The map holds userToken's string form, while the request is given
        // MyApplication.userToken itself.
        paramsMap["usertoken"] = MyApplication.userToken.toString()
        paramsMap["queryuserid"] = userId
        // Retrofit builds a new API proxy on every call, so nothing is cached between requests.
        val api = RetrofitHelper.retrofit.create(API::class.java)
        // The request runs on the IO scheduler and results are observed on the Android main
        // thread, so the view callbacks may touch UI directly.
        api.hasBlackUser(
            usertoken = MyApplication.userToken,
            udid = paramsMap["udid"].getNotEmptyString(),
            queryuserid = userId,
            timestamp = timestamp.toString(),
            verifycode = paramsMap.getVerifyCode()
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : Observer<PrivateChatDetailsEntity> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: PrivateChatDetailsEntity) {
                    // The response reaches the view unchanged; reading its contents is left to
                    // hasBlackUserSuccess.
                    mView.hasBlackUserSuccess(t)
                }

                override fun onError(e: Throwable) {
                }

            })
    }

    fun blackUser(userId: String) {
        val timestamp = System.currentTimeMillis()
        val paramsMap = LinkedHashMap<String, String>()
        paramsMap["udid"] = MyApplication.UDID
        paramsMap["timestamp"] = timestamp.toString()
        paramsMap["usertoken"] = MyApplication.userToken.toString()
        // blackUser and unBlackUser build the same keys, so the two requests differ only in
        // endpoint and response type.
        paramsMap["blackuserid"] = userId
        val api = RetrofitHelper.retrofit.create(API::class.java)
        api.blackUser(
            usertoken = MyApplication.userToken,
            udid = paramsMap["udid"].getNotEmptyString(),
            blackuserid = userId,
            timestamp = timestamp.toString(),
            verifycode = paramsMap.getVerifyCode()
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BottleReportEntity> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: BottleReportEntity) {
                    mView.blackUserSuccess(t)
                }

                override fun onError(e: Throwable) {
                }

            })
    }

    /**
     * position is never sent to the server; it is only handed back with the response so the caller
     * can match the result to the entry it came from.
     */
    fun unBlackUser(userid: String, position: Int) {
        val timestamp = System.currentTimeMillis()
        val paramsMap = LinkedHashMap<String, String>()
        paramsMap["udid"] = MyApplication.UDID
        paramsMap["timestamp"] = timestamp.toString()
        paramsMap["usertoken"] = MyApplication.userToken.toString()
        paramsMap["blackuserid"] = userid
        val api = RetrofitHelper.retrofit.create(API::class.java)
        api.unBlackUser(
            usertoken = MyApplication.userToken,
            udid = paramsMap["udid"].getNotEmptyString(),
            blackuserid = userid,
            timestamp = timestamp.toString(),
            verifycode = paramsMap.getVerifyCode()
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BlackListEntity> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: BlackListEntity) {
                    mView.unBlackUserSuccess(t, position)
                }

                override fun onError(e: Throwable) {
                }

            })
    }

    /**
     * The peer id goes under touserid in both the map and the request.
     */
    fun clearHistory(userId: String) {
        val timestamp = System.currentTimeMillis()
        val paramsMap = LinkedHashMap<String, String>()
        paramsMap["udid"] = MyApplication.UDID
        paramsMap["timestamp"] = timestamp.toString()
        paramsMap["usertoken"] = MyApplication.userToken.toString()
        paramsMap["touserid"] = userId
        val api = RetrofitHelper.retrofit.create(API::class.java)
        api.clearHistory(
            usertoken = MyApplication.userToken,
            udid = paramsMap["udid"].getNotEmptyString(),
            touserid = userId,
            timestamp = timestamp.toString(),
            verifycode = paramsMap.getVerifyCode()
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ClearPrivateChatHistoryEntity> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: ClearPrivateChatHistoryEntity) {
                    mView.clearHistorySuccess(t)
                }

                override fun onError(e: Throwable) {
                }

            })
    }

    /**
     * Only the three common fields are signed and sent, so the map holds just udid, timestamp and
     * usertoken.
     */
    fun getReportReasonList() {
        val timestamp = System.currentTimeMillis()
        val paramsMap = LinkedHashMap<String, String>()
        paramsMap["udid"] = MyApplication.UDID
        paramsMap["timestamp"] = timestamp.toString()
        paramsMap["usertoken"] = MyApplication.userToken.toString()
        val api = RetrofitHelper.retrofit.create(API::class.java)
        api.getReportReasonList(
            usertoken = MyApplication.userToken,
            udid = paramsMap["udid"].getNotEmptyString(),
            timestamp = timestamp.toString(),
            verifycode = paramsMap.getVerifyCode()
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BottleReportEntity> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: BottleReportEntity) {
                    mView.getReportReasonListSuccess(t)
                }

                override fun onError(e: Throwable) {
                }

            })
    }

    fun reportBottle(text: String, detail: String, userId: String) {
        val timestamp = System.currentTimeMillis()
        val paramsMap = LinkedHashMap<String, String>()
        paramsMap["udid"] = MyApplication.UDID
        paramsMap["timestamp"] = timestamp.toString()
        paramsMap["usertoken"] = MyApplication.userToken.toString()
        // reason and description are URL-encoded before entering the map, and the request reads
        // them back from the map, so the signed and sent values are the same encoded strings; for
        // example "bad words" becomes "bad+words".
        paramsMap["reason"] = URLEncoder.encode(text)
        paramsMap["description"] = URLEncoder.encode(detail)
        paramsMap["reportuserid"] = userId
        // The bottle, discuss and pick ids stay in the map as empty strings, mirroring the empty
        // arguments sent for the same fields below; dropping them from either side makes the map
        // and the request differ.
        paramsMap["reportbottleid"] = ""
        paramsMap["reportdiscussid"] = ""
        paramsMap["reportpickid"] = ""
        val api = RetrofitHelper.retrofit.create(API::class.java)
        // Only reportuserid carries an id; reportdiscussid and reportbottleid are literal empty
        // strings, and reportpickid is read back from the map, which holds the same empty string.
        api.reportBottle(
            usertoken = MyApplication.userToken,
            udid = paramsMap["udid"].getNotEmptyString(),
            reason = paramsMap["reason"].getNotEmptyString(),
            description = paramsMap["description"].getNotEmptyString(),
            reportdiscussid = "",
            reportuserid = userId,
            reportpickid = paramsMap["reportpickid"].getNotEmptyString(),
            reportbottleid = "",
            timestamp = timestamp.toString(),
            verifycode = paramsMap.getVerifyCode()
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BottleReportEntity> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: BottleReportEntity) {
                    mView.reportBottleSuccess(t)
                }

                override fun onError(e: Throwable) {
                }

            })
    }
}
