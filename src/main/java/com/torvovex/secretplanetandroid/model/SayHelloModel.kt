/*
 * Asks the server whether a private chat with a given user already exists and hands the answer to
 * ISayHelloView. The query fields, including the current user token and a fixed planet id, are
 * gathered in a map for getVerifyCode and sent along with its result. The request runs on the IO
 * scheduler, and the answer is delivered on the main thread. Subscriptions are tracked in a
 * CompositeDisposable that onCleared clears.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.HasPrivateTalkEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.ISayHelloView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SayHelloModel(view: ISayHelloView) : ViewModel() {
    private var mView:ISayHelloView = view;
    /**
     * Created on first use; it holds the subscription of each query.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels a query still running, so hasPrivateTalkSuccess is not called afterwards.
        disposables.clear()
    }

    // 查询是否已有与该用户的私聊
    fun hasPrivateTalk(userId:String) {
        val timeStamp = System.currentTimeMillis();
        // A fixed planet id, used in both the map and the request so the two agree.
        val planetId = "102";

        val inputMap: MutableMap<String, String> = mutableMapOf(
            "udid" to MyApplication.UDID,
            "timestamp" to timeStamp.toString(),
            "usertoken" to MyApplication.userToken.toString(),
            "touserid" to userId,
            "planetid" to planetId
        );
        // The caller's userId is sent as touserid; arguments run userId, planetId, token, udid,
        // timestamp, verify value.
        RetrofitHelper.retrofit.create(API::class.java)
            .hasPrivateTalk(
                userId,
                planetId,
                MyApplication.userToken,
                inputMap["udid"].getNotEmptyString(),
                timeStamp.toString(),
                getVerifyCode(inputMap)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<HasPrivateTalkEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d);
                }

                override fun onNext(hasPrivateTalkEntity: HasPrivateTalkEntity) {
                    mView.hasPrivateTalkSuccess(hasPrivateTalkEntity);
                }

                // A failure leaves the view without any callback.
                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }

            })
    }
}
