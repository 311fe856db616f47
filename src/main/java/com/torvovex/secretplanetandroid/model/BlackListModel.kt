/*
 * Loads and edits the user's block list through the Retrofit API service and passes each reply to
 * the IBlackListView given to the constructor. Both request methods stamp a LinkedHashMap with
 * udid, timestamp, user token and one user id. They derive a code from that map with getVerifyCode
 * and send the fields as separate arguments. Work runs on the io scheduler and results arrive on
 * the main thread. Subscriptions go into a lazily created CompositeDisposable that onCleared
 * empties, so replies that come later are dropped.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel

import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.BlackListEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IBlackListView
import com.torvovex.secretplanetandroid.util.RetrofitHelper

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class BlackListModel(view: IBlackListView) : ViewModel() {
    private var mView = view

    private val disposables: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * type is never sent; it is only echoed to getBlackListSuccess so the view can tell which call
     * a reply answers. id is sent both as the lastblackuserid map entry and as a direct argument
     * placed after udid.
     */
    fun getBlackList(type: Int, id: String = "") {
        val timestamp = System.currentTimeMillis()
        val params = LinkedHashMap<String, String>()
        params["udid"] = MyApplication.getUDID()
        params["timestamp"] = timestamp.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        params["lastblackuserid"] = id
        val service = RetrofitHelper.retrofit.create(API::class.java)
        service.getBlackList(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            id,
            timestamp.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BlackListEntity> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: BlackListEntity) {
                    mView.getBlackListSuccess(type, t)
                }

                override fun onError(e: Throwable) {

                }

            })
    }

    /**
     * position is not sent either; it travels back with the result to unBlackUserSuccess so the
     * view knows which row the call was for.
     */
    fun unBlackUser(userid: String, position: Int) {
        val timestamp = System.currentTimeMillis()
        val params = LinkedHashMap<String, String>()
        params["udid"] = MyApplication.getUDID()
        params["timestamp"] = timestamp.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        params["blackuserid"] = userid
        val service = RetrofitHelper.retrofit.create(API::class.java)
        service.unBlackUser(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            userid,
            timestamp.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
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
}
