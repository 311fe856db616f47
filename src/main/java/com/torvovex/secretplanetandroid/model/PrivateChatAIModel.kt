/*
 * Requests chat data for an AI conversation and forwards each response to the view passed in at
 * construction. Both methods build a timestamped parameter map, run the call on an IO thread and
 * return to the main thread before invoking mView. They use different call shapes.
 * getAIReplyTalkList hands the whole map to addParamsOver and sends that as the single argument.
 * getAIChangeList passes token, udid, timestamp and a verify code separately. Both register their
 * subscriptions in one CompositeDisposable, which onCleared clears.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.addParamsOver
import com.torvovex.secretplanetandroid.entity.PrivateChatAIReplyEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IPrivateChatAIView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PrivateChatAIModel(view: IPrivateChatAIView) : ViewModel() {
    private var mView: IPrivateChatAIView = view

    /**
     * Initialised lazily on first use. Both request methods add to it through addDisposable.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    //添加事件
    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    /**
     * Disposing here stops pending replies from either method from reaching mView after the
     * ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }



    //AI发出的信息
    fun getAIReplyTalkList(talkId:String,touserId:String){
        val timeStamp = System.currentTimeMillis()
        // Eight entries are sent, with type fixed to "aireply". The usercontent and aistyleid
        // entries are sent as empty strings, and talkId and touserId are copied in as given.
        val params = linkedMapOf(
            "udid" to MyApplication.UDID,
            "timestamp" to "$timeStamp",
            "usertoken" to MyApplication.userToken.toString(),
            "talkid" to "${talkId}",
            "type" to "aireply",
            "touserid" to "$touserId",
            "usercontent" to "",
            "aistyleid" to ""
        )

        val api = RetrofitHelper.retrofit.create(API::class.java)

        // Unlike getAIChangeList, nothing is passed separately. Every value, including the token
        // and timestamp, travels inside the map after addParamsOver has processed it.
        api.getAIReplyTalkList(params.addParamsOver())
            //指定事件产生的线程
            .subscribeOn(Schedulers.io())
            //指定事件消费的线程
            .observeOn(AndroidSchedulers.mainThread())
            //订阅观察者
            .subscribe(object : Observer<PrivateChatAIReplyEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: PrivateChatAIReplyEntity) {
                    // Called on the main thread, once for each emitted PrivateChatAIReplyEntity.
                    mView.getAIReplyTalkListSuccess(t)
                }
                override fun onComplete() {
                }
                override fun onError(e: Throwable) {
                }
            })
    }


    //获取ai变化信息
    fun getAIChangeList(){
        // The map holds only the three common entries. Its timestamp is reused as the request
        // argument below so the two agree.
        val timeStamp = System.currentTimeMillis()
        val params = linkedMapOf(
            "udid" to MyApplication.UDID,
            "timestamp" to "$timeStamp",
            "usertoken" to MyApplication.userToken.toString()
        )

        val api = RetrofitHelper.retrofit.create(API::class.java)

        // The response has the same entity type as the reply list, but it is routed to
        // getAIChangeListSuccess instead.
        api.getAIChangeList(MyApplication.userToken, params["udid"].getNotEmptyString(), "$timeStamp", params.getVerifyCode())
            //指定事件产生的线程
            .subscribeOn(Schedulers.io())
            //指定事件消费的线程
            .observeOn(AndroidSchedulers.mainThread())
            //订阅观察者
            .subscribe(object : Observer<PrivateChatAIReplyEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: PrivateChatAIReplyEntity) {
                    mView.getAIChangeListSuccess(t)
                }
                override fun onComplete() {
                }
                override fun onError(e: Throwable) {
                }
            })
    }


}
