/*
 * Loads a page of the gift list for the current user with a signed request and hands the reply to
 * IMyGifListView together with the caller's type. getGifList signs udid, timestamp, token, user id
 * and last gift id, then sends those values with the derived code, and the reply is observed on
 * the main thread. Subscriptions go into a CompositeDisposable that onCleared clears.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.GifListEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IMyGifListView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MyGifListModel(private var mView: IMyGifListView) : ViewModel() {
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
     * lastId defaults to an empty string, which is signed under lastgiftid and sent unchanged, and
     * type is not sent but only comes back with the result.
     */
    fun getGifList(type: Int, lastId: String = "") {
        val timeStamp = System.currentTimeMillis()
        val data = mutableMapOf<String, String>()
        data["udid"] = MyApplication.UDID
        data["timestamp"] = timeStamp.toString()
        data["usertoken"] = MyApplication.userToken.toString()
        // MyApplication.userId is read here and again for the request, so the two reads must give
        // the same value for the map and the request to match.
        data["userid"] = MyApplication.userId.toString()
        data["lastgiftid"] = lastId
        val calculateAfter = getVerifyCode(data)
        RetrofitHelper.retrofit.create(API::class.java)
            .getGifList(
                lastId,
                MyApplication.userId,
                MyApplication.userToken,
                getNotEmptyString(data["udid"]),
                timeStamp.toString(),
                calculateAfter
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<GifListEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: GifListEntity) {
                    // The type passed to getGifList is echoed back so the view can tell which load
                    // produced this reply.
                    mView.getGifListSuccess(type, t)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }
}
