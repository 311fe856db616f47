/*
 * Lists and deletes the user's bottles through the Retrofit API service and hands each reply to
 * the IBottleManagerView given to the constructor. Both request methods put udid, timestamp, user
 * token and a bottle id into a LinkedHashMap, derive a code from it with getVerifyCode, and pass
 * the fields as separate arguments. Requests run on the io scheduler and results arrive on the
 * main thread. Each subscription is kept in a lazily created CompositeDisposable, which onCleared
 * empties so replies that come later do not reach the view.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel

import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.BottleManagerEntity
import com.torvovex.secretplanetandroid.entity.DynamicStateEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IBottleManagerView
import com.torvovex.secretplanetandroid.util.RetrofitHelper

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class BottleManagerModel(view: IBottleManagerView) : ViewModel() {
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
     * type is never sent and is only echoed to getBottleManagerListSuccess; lastId goes into the
     * map as lastbottleid and is also passed to the request.
     */
    fun getBottleManagerList(lastId: String = "", type: Int = 0) {
        val timestamp = System.currentTimeMillis()
        val params = LinkedHashMap<String, String>()
        params["udid"] = MyApplication.getUDID()
        params["timestamp"] = timestamp.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        params["lastbottleid"] = lastId

        val service = RetrofitHelper.retrofit.create(API::class.java)
        // Arguments are positional: here the timestamp comes before lastId, whereas delBottle
        // passes the id before the timestamp, so each order must match its API declaration.
        service.getBottleManagerList(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            timestamp.toString(),
            lastId,
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BottleManagerEntity> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: BottleManagerEntity) {
                    mView.getBottleManagerListSuccess(
                        t, type
                    )
                }

                override fun onError(e: Throwable) {

                }

            })
    }

    /**
     * Deletion replies parse as DynamicStateEntity rather than BottleManagerEntity, and only that
     * entity reaches delBottleSuccess; the id itself is not passed back to the view.
     */
    fun delBottle(id: String) {
        val timestamp = System.currentTimeMillis()
        val params = LinkedHashMap<String, String>()
        params["udid"] = MyApplication.getUDID()
        params["timestamp"] = timestamp.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        params["bottleid"] = id

        val service = RetrofitHelper.retrofit.create(API::class.java)
        service.delBottle(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            id,
            timestamp.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DynamicStateEntity> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: DynamicStateEntity) {
                    mView.delBottleSuccess(t)
                }

                override fun onError(e: Throwable) {

                }

            })
    }
}
