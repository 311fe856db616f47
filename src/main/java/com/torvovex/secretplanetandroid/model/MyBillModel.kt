/*
 * Fetches one page of bill records through a signed request and passes the reply, together with a
 * caller-chosen type, to IMyBillView. getBillData signs udid, timestamp, token, data type and last
 * bill id with getVerifyCode, sends the same values with that code, and receives the result on the
 * main thread. Requests are tracked in a CompositeDisposable that onCleared clears.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.MyBillEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IMyBillView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MyBillModel(private var mView: IMyBillView) : ViewModel() {
    /**
     * Created lazily on the first subscription and cleared with the ViewModel.
     */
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
     * dataType is sent to the server, while type is never sent and is only handed back to the view
     * with the result, so the caller can tell which call a reply belongs to. lastBottleId goes out
     * under the lastbillid key.
     */
    fun getBillData(dataType: Int, lastBottleId: String, type: Int) {
        val timeStamp = System.currentTimeMillis()
        val data = mutableMapOf<String, String>()
        data["udid"] = MyApplication.UDID
        data["timestamp"] = timeStamp.toString()
        data["usertoken"] = MyApplication.userToken.toString()
        data["type"] = dataType.toString()
        data["lastbillid"] = lastBottleId
        // Computed after every field is in the map, and the same strings are passed to the request
        // below.
        val calculateAfter = getVerifyCode(data)
        RetrofitHelper.retrofit.create(API::class.java)
            .getBillData(
                MyApplication.userToken,
                getNotEmptyString(data["udid"]),
                dataType.toString(),
                lastBottleId,
                timeStamp.toString(),
                calculateAfter
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<MyBillEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: MyBillEntity) {
                    // This runs on the main thread because of observeOn, so the view may touch its
                    // widgets here.
                    mView.getBillDataSuccess(t, type)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

}
