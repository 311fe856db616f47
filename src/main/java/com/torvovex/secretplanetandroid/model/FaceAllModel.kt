/*
 * Fetches expression lists for an IFaceAllView and collects or uncollects single expressions. Both
 * list methods use API.getAllFaceList and differ only in the fixed type string: "1" with a search
 * text, or "2" with an empty one. collectExpression and unCollectExpression each post one
 * expression id to their own endpoint. Every method takes one timestamp and writes the values it
 * sends into a LinkedHashMap passed to getVerifyCode. It subscribes on the io scheduler and
 * forwards onNext results to mView on the main thread. Each subscription joins one
 * CompositeDisposable, which onCleared clears.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.FaceEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IFaceAllView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FaceAllModel(private var mView: IFaceAllView) : ViewModel(){

    /**
     * Created lazily and shared by every request in this model. clear() in onCleared disposes the
     * stored subscriptions and leaves the composite usable.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * type is never sent to the server, because the request always carries type "1"; type is only
     * handed back to the view. Example: getAllFaceList(5, "cat") sends type "1", searchstr "cat"
     * and lastexpressionid "", then calls getFansListSuccess(5, entity).
     */
    fun getAllFaceList(type:Int,text:String="",id:String="") {
        val timeStamp = System.currentTimeMillis()
        // The map repeats the values passed as arguments below, and getVerifyCode receives only
        // this map. If a value is changed in one place but not the other, the map and the
        // arguments disagree.
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.getUDID()
        params["timestamp"] = timeStamp.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        params["type"] = "1"
        params["searchstr"] = text
        params["lastexpressionid"] = id
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .getAllFaceList(
                MyApplication.userToken,
                getNotEmptyString(params["udid"]),
                timeStamp.toString(),
                getVerifyCode(params),
                "1",
                text,
                id
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<FaceEntity> {
                // Registering here, before any item arrives, lets onCleared cancel a request that
                // is still in flight.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

                override fun onNext(t: FaceEntity) {
                    mView.getFansListSuccess(type,t)
                }
            })
    }

    /**
     * Uses the same endpoint as getAllFaceList, but type "2" and an empty search string are fixed
     * in both the map and the call. Results go to the same getFansListSuccess callback, told apart
     * only by the caller's type.
     */
    fun getMineFaceList(type:Int,id:String="") {
        val timeStamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.getUDID()
        params["timestamp"] = timeStamp.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        params["type"] = "2"
        params["searchstr"] = ""
        params["lastexpressionid"] = id
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .getAllFaceList(
                MyApplication.userToken,
                getNotEmptyString(params["udid"]),
                timeStamp.toString(),
                getVerifyCode(params),
                "2",
                "",
                id
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<FaceEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

                override fun onNext(t: FaceEntity) {
                    mView.getFansListSuccess(type,t)
                }
            })
    }

    /**
     * Unlike the list calls, this map puts expressionid second and timestamp last, and stores
     * userToken without toString. The response is also a FaceEntity and goes to
     * collectExpressionSuccess.
     */
    fun collectExpression(id:String){
        val timeStamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.getUDID()
        params["expressionid"] = id
        params["usertoken"] = MyApplication.userToken
        params["timestamp"] = timeStamp.toString()
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .collectExpression(
                MyApplication.userToken,
                getNotEmptyString(params["udid"]),
                timeStamp.toString(),
                getVerifyCode(params),
                id
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<FaceEntity>{
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

                override fun onNext(t: FaceEntity) {
                    mView.collectExpressionSuccess(t)
                }
            })
    }

    /**
     * Mirrors collectExpression with the same map keys and order, but calls the
     * unCollectExpression endpoint and reports through unCollectExpressionSuccess.
     */
    fun unCollectExpression(id:String){
        val timeStamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.getUDID()
        params["expressionid"] = id
        params["usertoken"] = MyApplication.userToken
        params["timestamp"] = timeStamp.toString()
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .unCollectExpression(
                MyApplication.userToken,
                getNotEmptyString(params["udid"]),
                timeStamp.toString(),
                getVerifyCode(params),
                id
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<FaceEntity>{
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

                override fun onNext(t: FaceEntity) {
                    mView.unCollectExpressionSuccess(t)
                }
            })
    }

}
