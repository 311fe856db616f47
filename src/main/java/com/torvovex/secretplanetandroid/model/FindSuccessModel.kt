/*
 * Sends the reply, report-reason and report requests of the match-success screen and hands each
 * parsed response to an IFindSuccessView. Each request method builds a fresh parameter map from
 * MyApplication's device id and user token plus a millisecond timestamp, creates an API service
 * from RetrofitHelper's Retrofit, and subscribes on the io scheduler with results observed on the
 * main thread. Every subscription is added to one shared CompositeDisposable, which onCleared
 * clears, so callbacks stop once the ViewModel is cleared. The reply and report methods turn a
 * failed request into an entity marked NO_ANSWER_ERROR, so the view hears back even when the
 * request fails.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel

import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.NO_ANSWER_ERROR
import com.torvovex.secretplanetandroid.addParamsOver
import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.torvovex.secretplanetandroid.entity.FindSuccessEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IFindSuccessView
import com.torvovex.secretplanetandroid.util.RetrofitHelper

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.URLEncoder

/**
 * 匹配成功页面数据请求处理
 */
class FindSuccessModel(view: IFindSuccessView) : ViewModel() {

    // 获得上下文处理类
    private var mView: IFindSuccessView = view

    // 声明CompositeDisposable(用于退出时注销)
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * Called from each observer's onSubscribe; the first call is what creates the lazy
     * CompositeDisposable.
     */
    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    // Activity销毁的时候解除订阅
    override fun onCleared() {
        super.onCleared()
        // clear() disposes every subscription still tracked, so late responses no longer call into
        // mView, and the container stays usable afterwards.
        disposables.clear()
    }

    /**
     * 回信
     */
    fun replyBottle(bottleId: String, replyContent: String) {
        // The timestamp is read once so the map carries one consistent value for the whole
        // request.
        val timestamp = System.currentTimeMillis()
        val map = mutableMapOf<String, String>()
        map["udid"] = MyApplication.UDID
        map["timestamp"] = timestamp.toString()
        map["usertoken"] = MyApplication.userToken.toString()
        map["pickid"] = bottleId
        // 编码
        val replyContentEncode = URLEncoder.encode(replyContent)
        map["content"] = replyContentEncode
        // Unlike the other requests here, this one hands the map itself, passed through
        // addParamsOver, to the API call instead of separate named arguments.
        val basePixelCall = RetrofitHelper.getRetrofit().create(API::class.java).replyBottle(
                addParamsOver(map))
        // Network work runs on the io scheduler and the observer runs on the main thread, so the
        // view callbacks can touch the UI.
        basePixelCall.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<FindSuccessEntity> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: FindSuccessEntity) {
                        mView.getMatchInfoSuccess(t)
                    }

                    // With no answer the reply is shown as failed, as for a refused one.
                    override fun onError(e: Throwable) {
                        mView.getMatchInfoSuccess(FindSuccessEntity().apply { error = NO_ANSWER_ERROR })
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * 获取举报原因列表
     */
    fun getReportReasonList() {
        val timestamp = System.currentTimeMillis()
        val map = mutableMapOf<String, String>()
        map["udid"] = MyApplication.UDID
        map["timestamp"] = timestamp.toString()
        map["usertoken"] = MyApplication.userToken.toString()
        // The map is only handed to getVerifyCode; the same udid, token and timestamp also go out
        // as named arguments, so the two must stay in step.
        val basePixelCall = RetrofitHelper.getRetrofit().create(API::class.java).getReportReasonList(
                usertoken = MyApplication.userToken,
                udid = getNotEmptyString(map["udid"]),
                timestamp = timestamp.toString(),
                verifycode = getVerifyCode(map))
        basePixelCall.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<BottleReportEntity> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: BottleReportEntity) {
                        mView.getReportReasonListSuccess(t)
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * 举报
     */
    fun reportBottle(text: String, detail: String, pickId: String, userId: String) {
        val timestamp = System.currentTimeMillis()
        val map = mutableMapOf<String, String>()
        map["udid"] = MyApplication.UDID
        map["timestamp"] = timestamp.toString()
        map["usertoken"] = MyApplication.userToken.toString()
        // Reason and description are URL-encoded like the reply content, and the encoded forms are
        // what both the map and the request receive.
        map["reason"] = URLEncoder.encode(text)
        map["description"] = URLEncoder.encode(detail)
        map["reportuserid"] = userId
        // The bottle and discuss ids are empty here; the empty entries still sit in the map given
        // to getVerifyCode, and empty strings are sent for them.
        map["reportbottleid"] = ""
        map["reportdiscussid"] = ""
        map["reportpickid"] = pickId
        // Map lookups return String?, so each value is read back through getNotEmptyString before
        // being passed on.
        val basePixelCall = RetrofitHelper.getRetrofit().create(API::class.java).reportBottle(
                usertoken = MyApplication.userToken,
                udid = getNotEmptyString(map["udid"]),
                reason = getNotEmptyString(map["reason"]),
                description = getNotEmptyString(map["description"]),
                reportuserid = getNotEmptyString(map["reportuserid"]),
                reportbottleid = "",
                reportpickid = getNotEmptyString(map["reportpickid"]),
                reportdiscussid = "",
                timestamp = timestamp.toString(),
                verifycode = getVerifyCode(map))
        basePixelCall.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<BottleReportEntity> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: BottleReportEntity) {
                        mView.reportBottleSuccess(t)
                    }

                    // With no answer the report is shown as failed, as for a refused one.
                    override fun onError(e: Throwable) {
                        mView.reportBottleSuccess(BottleReportEntity().apply { error = NO_ANSWER_ERROR })
                    }

                    override fun onComplete() {
                    }
                })
    }

}
