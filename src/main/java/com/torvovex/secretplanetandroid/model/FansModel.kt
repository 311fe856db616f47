/*
 * Loads fan and follow lists for an IFansView, and follows or unfollows users. Each method takes
 * one timestamp and records udid, timestamp, usertoken and one id key in a LinkedHashMap for
 * getVerifyCode. It then calls the matching API endpoint with the id placed between udid and
 * timestamp. Requests run on the io scheduler, results arrive on the main thread, and every
 * subscription is kept in disposables so onCleared can dispose any that are outstanding.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.FansEntity
import com.torvovex.secretplanetandroid.entity.RecommendedLikeEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IFansView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FansModel(private var mView: IFansView) : ViewModel(){

    /**
     * Created lazily and filled by all four request methods through addDisposable.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /**
     * Once the composite is cleared, disposed requests no longer deliver results to mView.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * type is not sent; it is passed back unchanged to getFansListSuccess with the entity. The id,
     * empty by default, goes both into the lastfansuserid map entry and into the third API
     * argument.
     */
    fun getFansList(type: Int, id: String = "") {
        val timeStamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.getUDID()
        params["timestamp"] = timeStamp.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        params["lastfansuserid"] = id
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .getFansList(
                MyApplication.userToken,
                getNotEmptyString(params["udid"]),
                id,
                timeStamp.toString(),
                getVerifyCode(params)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<FansEntity> {
                // Added when the subscription starts, so onCleared can dispose the request even
                // before it emits.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: FansEntity) {
                    mView.getFansListSuccess(type,t)
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    /**
     * position is not sent; it is only handed back to followSuccess with true and the response.
     * Example: follow("42", 3) posts followuserid "42" and then calls followSuccess(3, true,
     * entity).
     */
    fun follow(id: String,position: Int){
        val timeStamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.getUDID()
        params["timestamp"] = timeStamp.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        params["followuserid"] = id
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .follow(
                MyApplication.userToken,
                getNotEmptyString(params["udid"]),
                id,
                timeStamp.toString(),
                getVerifyCode(params)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RecommendedLikeEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: RecommendedLikeEntity) {
                    mView.followSuccess(position,true,t)
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    /**
     * Uses the same followuserid key as follow. The shared followSuccess callback receives false
     * here instead of true, which is the only difference the view sees.
     */
    fun unFollow(id: String,position: Int){
        val timeStamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.getUDID()
        params["timestamp"] = timeStamp.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        params["followuserid"] = id
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .unFollow(
                MyApplication.userToken,
                getNotEmptyString(params["udid"]),
                id,
                timeStamp.toString(),
                getVerifyCode(params)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RecommendedLikeEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: RecommendedLikeEntity) {
                    mView.followSuccess(position,false,t)
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    /**
     * Has the same shape as getFansList but uses the lastfollowsuserid key and reports through
     * getFollowsListSuccess, so follow results and fan results reach different callbacks.
     */
    fun getFollowList(type: Int, id: String = "") {
        val timeStamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.getUDID()
        params["timestamp"] = timeStamp.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        params["lastfollowsuserid"] = id
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .getFollowList(
                MyApplication.userToken,
                getNotEmptyString(params["udid"]),
                id,
                timeStamp.toString(),
                getVerifyCode(params)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<FansEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: FansEntity) {
                    mView.getFollowsListSuccess(type,t)
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }
            })
    }

}
