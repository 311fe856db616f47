/*
 * Handles the message screen's server calls: listing messages page by page, marking one or all
 * messages as read, and deleting one. Each of the four methods builds a map of udid, timestamp,
 * token and any message field, derives a code from it with getVerifyCode, and sends the same
 * values with that code through a Retrofit API proxy. Replies arrive on the Android main thread
 * and go to the matching INotifyView callback, some with a caller value passed back. All
 * subscriptions share one CompositeDisposable that onCleared clears, and nothing orders the calls
 * relative to each other.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.NotifyEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.INotifyView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NotifyModel(private var mView: INotifyView) : ViewModel() {
    /**
     * Lazily created on the first subscription and shared by all four request methods.
     */
    private val disposables: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    override fun onCleared() {
        // Clearing disposes every pending message request, so no INotifyView callback runs after
        // the ViewModel is discarded.
        super.onCleared()
        disposables.clear()
    }


    /**
     * type is not sent; it is returned with the reply so the view can tell which load produced it.
     * lastId, empty by default, is signed as lastmessageid and sent unchanged.
     */
    fun getMessageList(type: Int, lastId: String = "") {
        val timeStamp = System.currentTimeMillis()
        val data = mutableMapOf<String, String>()
        data["udid"] = MyApplication.UDID
        data["timestamp"] = timeStamp.toString()
        data["usertoken"] = MyApplication.userToken.toString()
        data["lastmessageid"] = lastId
        // The timestamp string signed here is the same one sent below, because both come from the
        // single timeStamp read.
        val calculateAfter = getVerifyCode(data)
        RetrofitHelper.retrofit.create(API::class.java)
            .getMessageList(
                MyApplication.userToken,
                getNotEmptyString(data["udid"]),
                lastId,
                timeStamp.toString(),
                calculateAfter
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<NotifyEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: NotifyEntity) {
                    mView.getMessageListSuccess(type, t)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

    /**
     * position is not sent to the server; it is handed to readMessageSuccess along with the reply.
     */
    fun readMessage(messageId: String, position: Int) {
        val timeStamp = System.currentTimeMillis()
        val data = mutableMapOf<String, String>()
        data["udid"] = MyApplication.UDID
        data["timestamp"] = timeStamp.toString()
        data["usertoken"] = MyApplication.userToken.toString()
        data["messageid"] = messageId
        // The messageid in the map is the same value passed to the request, so the derived code
        // matches the sent fields.
        val calculateAfter = getVerifyCode(data)
        RetrofitHelper.retrofit.create(API::class.java)
            .readMessage(
                MyApplication.userToken,
                getNotEmptyString(data["udid"]),
                messageId,
                timeStamp.toString(),
                calculateAfter
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<NotifyEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: NotifyEntity) {
                    mView.readMessageSuccess(t, position)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Unlike readMessage, this carries no position, so delMessageSuccess gets only the reply.
     */
    fun delMessage(messageId: String) {
        val timeStamp = System.currentTimeMillis()
        val data = mutableMapOf<String, String>()
        data["udid"] = MyApplication.UDID
        data["timestamp"] = timeStamp.toString()
        data["usertoken"] = MyApplication.userToken.toString()
        data["messageid"] = messageId
        // The signed fields are the same as in readMessage; only the API method differs.
        val calculateAfter = getVerifyCode(data)
        RetrofitHelper.retrofit.create(API::class.java)
            .delMessage(
                MyApplication.userToken,
                getNotEmptyString(data["udid"]),
                messageId,
                timeStamp.toString(),
                calculateAfter
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<NotifyEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: NotifyEntity) {
                    mView.delMessageSuccess(t)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Signs only the three shared fields, since no message id applies to this call.
     */
    fun readAllMessage() {
        val timeStamp = System.currentTimeMillis()
        val data = mutableMapOf<String, String>()
        data["udid"] = MyApplication.UDID
        data["timestamp"] = timeStamp.toString()
        data["usertoken"] = MyApplication.userToken.toString()
        val calculateAfter = getVerifyCode(data)
        RetrofitHelper.retrofit.create(API::class.java)
            .readAllMessage(
                MyApplication.userToken,
                getNotEmptyString(data["udid"]),
                timeStamp.toString(),
                calculateAfter
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<NotifyEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: NotifyEntity) {
                    // The reply is passed on unchanged; updating the listed messages is left to
                    // the view.
                    mView.readAllMessageSuccess(t)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }
}
