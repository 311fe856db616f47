/*
 * Sends signed network requests for bottle messages and passes each decoded result to the
 * IBottleMessageView given at construction. The requests cover the picked-bottle list, one user's
 * interactive bottles, the list of report reasons, reporting a pick and deleting a pick. Every
 * request method builds an insertion-ordered map of udid, timestamp, user token and its own
 * fields, and hands that map to getVerifyCode. It also sends the same values as separate API
 * arguments. Each request runs on the IO scheduler and delivers on the Android main thread. Its
 * subscription goes into a shared CompositeDisposable, which onCleared empties.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel

import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.BottleMessageEntity
import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.torvovex.secretplanetandroid.entity.DynamicStateEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IBottleMessageView
import com.torvovex.secretplanetandroid.util.RetrofitHelper

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.URLEncoder
import java.util.LinkedHashMap

/**
 * Keeps the view for the whole life of the ViewModel, and every success callback reaches it on the
 * main thread.
 */
class BottleMessageModel(view: IBottleMessageView) : ViewModel() {
    private var mView = view
    /**
     * Created on first use by addDisposable, so a model that never makes a request never allocates
     * it.
     */
    private val disposables: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Called from each Observer's onSubscribe, so every request is tracked before its result can
     * arrive.
     */
    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    /**
     * clear() disposes every tracked subscription but leaves the container usable, so once the
     * ViewModel is cleared, pending requests stop and their onNext never reaches mView.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * Message in a bottle
     * */
    fun getMessageBottleList(lastId: String = "", type: Int = 0) {
        // The clock is read once and reused, so the timestamp given to getVerifyCode and the one
        // sent are identical; for example 1234567 becomes "1234567" in both places.
        val temp = System.currentTimeMillis()

        // LinkedHashMap keeps insertion order, so the order of these puts is the order in which
        // getVerifyCode iterates; reordering or adding keys changes what it receives.
        val treeMaps = LinkedHashMap<String, String>()
        treeMaps["udid"] = MyApplication.UDID
        treeMaps["timestamp"] = temp.toString()
        treeMaps["usertoken"] = MyApplication.userToken.toString()
        // lastId is signed and sent even at its empty default, while type is never sent and only
        // travels to the callback.
        treeMaps["lastpickid"] = lastId

        // A new API proxy is created from the shared Retrofit instance on each call.
        RetrofitHelper.retrofit.create(API::class.java).getMessageBottleList(
                MyApplication.userToken,
                getNotEmptyString(treeMaps["udid"]),
                temp.toString(),
                lastId,
                getVerifyCode(treeMaps)
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<BottleMessageEntity> {
                    // Registering here ties the request to the ViewModel's lifetime before any
                    // item is emitted.
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: BottleMessageEntity) {
                        // type comes back unchanged so the view can tell which load this result
                        // answers, because getInteractiveBottleList uses the same callback.
                        mView.getMessageBottleListSuccess(t, type)
                    }

                    override fun onComplete() {
                    }

                    // A failed request calls no view method, so the view receives nothing for it.
                    override fun onError(e: Throwable) {
                    }

                })
    }

    /**
     * get report reason list
     * */
    fun getReportReasonList() {
        // Only the three shared fields are signed, since this request has no parameters of its
        // own.
        val temp = System.currentTimeMillis()

        val treeMaps = LinkedHashMap<String, String>()
        treeMaps["udid"] = MyApplication.UDID
        treeMaps["timestamp"] = temp.toString()
        treeMaps["usertoken"] = MyApplication.userToken.toString()

        RetrofitHelper.retrofit.create(API::class.java).getReportReasonList(
                MyApplication.userToken,
                getNotEmptyString(treeMaps["udid"]),
                temp.toString(),
                getVerifyCode(treeMaps)
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<BottleReportEntity> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: BottleReportEntity) {
                        mView.getReportReasonListSuccess(t)
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                    }

                })
    }

    /**
     * Report bottle
     * */
    fun reportBottle(text: String, detail: String, pickId: String, userId: String) {
        val temp = System.currentTimeMillis()

        val treeMaps = LinkedHashMap<String, String>()
        treeMaps["udid"] = MyApplication.UDID
        treeMaps["timestamp"] = temp.toString()
        treeMaps["usertoken"] = MyApplication.userToken.toString()
        // Reason and description are URL-encoded before they go into the map, so the signed value
        // and the sent argument are both the encoded form; the one-argument encode uses the
        // platform default charset.
        treeMaps["reason"] = URLEncoder.encode(text)
        treeMaps["description"] = URLEncoder.encode(detail)
        treeMaps["reportuserid"] = userId
        // reportbottleid and reportdiscussid enter the map empty, so their keys still take part in
        // what getVerifyCode receives.
        treeMaps["reportbottleid"] = ""
        treeMaps["reportdiscussid"] = ""
        treeMaps["reportpickid"] = pickId

        RetrofitHelper.retrofit.create(API::class.java).reportBottle(
                MyApplication.userToken,
                getNotEmptyString(treeMaps["udid"]),
                getNotEmptyString(treeMaps["reason"]),
                getNotEmptyString(treeMaps["description"]),
                getNotEmptyString(treeMaps["reportbottleid"]),
                getNotEmptyString(treeMaps["reportuserid"]),
                getNotEmptyString(treeMaps["reportpickid"]),
                "",
                temp.toString(),
                getVerifyCode(treeMaps)
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<BottleReportEntity> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: BottleReportEntity) {
                        // Report reasons and report results both arrive as BottleReportEntity but
                        // go to separate view callbacks.
                        mView.reportBottleSuccess(t)
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                    }

                })
    }

    /**
     * Delete bottle
     * */
    fun delBottle(pickid: String) {
        val temp = System.currentTimeMillis()

        val treeMaps = LinkedHashMap<String, String>()
        treeMaps["udid"] = MyApplication.UDID
        treeMaps["timestamp"] = temp.toString()
        treeMaps["usertoken"] = MyApplication.userToken.toString()
        treeMaps["pickid"] = pickid

        // udid is passed straight from MyApplication here instead of being read back from the map,
        // which holds the same value.
        RetrofitHelper.retrofit.create(API::class.java).delPlanetBottle(
                MyApplication.userToken,
                MyApplication.UDID,
                temp.toString(),
                getNotEmptyString(treeMaps["pickid"]),
                getVerifyCode(treeMaps)
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DynamicStateEntity> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: DynamicStateEntity) {
                        mView.delBottleSuccess(t)
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                    }

                })
    }

    /**
     * Interactive bottle list of the given user
     *
     */
    fun getInteractiveBottleList(id: String, type: Int, lastPickId: String = "") {
        val temp = System.currentTimeMillis()
        val treeMaps = LinkedHashMap<String, String>()
        treeMaps["udid"] = MyApplication.UDID
        treeMaps["timestamp"] = temp.toString()
        treeMaps["usertoken"] = MyApplication.userToken.toString()
        // userid and lastpickid are signed, and type is kept only for the callback.
        treeMaps["userid"] = id
        treeMaps["lastpickid"] = lastPickId
        RetrofitHelper.retrofit.create(API::class.java).getInteractiveBottleList(
                MyApplication.userToken,
                MyApplication.UDID,
                temp.toString(),
                getNotEmptyString(treeMaps["userid"]),
                lastPickId,
                getVerifyCode(treeMaps)
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<BottleMessageEntity> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: BottleMessageEntity) {
                        // Results land in the same view callback as getMessageBottleList, told
                        // apart only by the type the caller passes.
                        mView.getMessageBottleListSuccess(t, type)
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                    }

                })
    }
}
