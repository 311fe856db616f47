/*
 * Sends the app's feed and bottle requests to the server and hands each decoded reply to an
 * IRecommendedView, so the screen only reacts to results. Every request method follows the same
 * path. It reads the clock once, builds a map of the values it sends and passes that map to
 * getVerifyCode for the final argument. It then calls the matching API method, which runs on an io
 * thread with its reply delivered on the Android main thread. Each subscription is added to one
 * shared CompositeDisposable, which onCleared clears, and only a successful reply reaches the
 * view.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.torvovex.secretplanetandroid.entity.DynamicStateEntity
import com.torvovex.secretplanetandroid.entity.RecommendedEntity
import com.torvovex.secretplanetandroid.entity.RecommendedLikeEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IRecommendedView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder

/**
 * ViewModel holding the view it reports to; every request method ends by calling one of mView's
 * success callbacks from the main thread.
 */
class RecommendedModel(private var mView: IRecommendedView) : ViewModel() {

    /**
     * Built on first use, so a model that never sends a request creates it only when onCleared
     * touches it; it then holds every subscription made by the methods below.
     */
    private val disposables: CompositeDisposable by lazy {
        CompositeDisposable()
    }


    /**
     * Called from each observer's onSubscribe, so every request is registered before any reply can
     * arrive and can be cut off by onCleared.
     */
    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    /**
     * Clearing disposes every registered subscription, so a reply still in flight when the
     * ViewModel is cleared never reaches mView; the composite stays usable afterwards.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * Loads one page of square data; type is not sent to the server and only travels back to
     * getSquareDataSuccess so the view can tell which request answered, and lastBottleId is sent
     * unchanged in both the map and the request.
     */
    fun getSquareData(
        type: Int,
        lastBottleId: String = ""
    ) {

        // Read once so the timestamp entry in the map and the timestamp argument are the same
        // string; two separate reads could differ by a millisecond.
        val time = System.currentTimeMillis()
        // The map feeds getVerifyCode, so its entries must match what is actually sent; a value
        // changed in the call but not here, or the reverse, makes the two disagree.
        val params: MutableMap<String, String> = mutableMapOf()
        params["udid"] = (MyApplication.UDID)
        params["timestamp"] = (time.toString())
        // The map holds the string form of the token, while the call below passes
        // MyApplication.userToken itself as the first argument.
        params["usertoken"] = (MyApplication.userToken.toString())
        params["lastbottleid"] = (lastBottleId)

        // Retrofit builds a fresh implementation of API on every call here; nothing is cached
        // between requests.
        val apiService = RetrofitHelper.retrofit.create(API::class.java)
        // The udid argument is read back from the map rather than from MyApplication, so both
        // places carry one value; getNotEmptyString is applied because a map lookup yields a
        // nullable String.
        apiService.getSquareData(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            lastBottleId,
            time.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RecommendedEntity> {
                // Registering here, before any item is emitted, is what lets onCleared cancel the
                // request.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                // Runs on the main thread because of observeOn above, so the view may touch its
                // widgets directly.
                override fun onNext(t: RecommendedEntity) {
                    mView.getSquareDataSuccess(type, t)
                }

                // A failed request calls no view method, so the view hears nothing at all when the
                // network or decoding fails.
                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }


    /**
     * Marks a bottle as liked; position is not sent and only comes back to the view to locate the
     * item in its list.
     */
    fun clickLike(
        bottleId: String,
        position: Int
    ) {
        val time = System.currentTimeMillis()
        val params: MutableMap<String, String> = mutableMapOf()
        params["udid"] = (MyApplication.UDID)
        params["timestamp"] = (time.toString())
        params["usertoken"] = (MyApplication.userToken.toString())
        params["bottleid"] = (bottleId)
        // An empty discussid is kept in the map and the call below passes a literal empty string,
        // so the two stay in step.
        params["discussid"] = ("")

        val apiService = RetrofitHelper.retrofit.create(API::class.java)
        apiService.clickLike(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            bottleId,
            "",
            time.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RecommendedLikeEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: RecommendedLikeEntity) {
                    // true tells the shared callback this reply is for a like; clickUnLike sends
                    // false through the same method.
                    mView.clickLikeSuccess(true, position, t)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Mirror of clickLike with the same map and arguments, differing only in the API method and
     * the false flag given to the view.
     */
    fun clickUnLike(
        bottleId: String,
        position: Int
    ) {
        val time = System.currentTimeMillis()
        val params: MutableMap<String, String> = mutableMapOf()
        params["udid"] = (MyApplication.UDID)
        params["timestamp"] = (time.toString())
        params["usertoken"] = (MyApplication.userToken.toString())
        params["bottleid"] = (bottleId)
        params["discussid"] = ("")

        val apiService = RetrofitHelper.retrofit.create(API::class.java)
        apiService.clickUnLike(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            bottleId,
            "",
            time.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RecommendedLikeEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: RecommendedLikeEntity) {
                    // false marks an unlike, so one view callback handles both directions.
                    mView.clickLikeSuccess(false, position, t)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Follows the user whose id is given; the id goes into the map as followuserid and as the
     * matching argument.
     */
    fun follow(
        id: String
    ) {
        val time = System.currentTimeMillis()
        val params: MutableMap<String, String> = mutableMapOf()
        params["udid"] = (MyApplication.UDID)
        params["timestamp"] = (time.toString())
        params["usertoken"] = (MyApplication.userToken.toString())
        params["followuserid"] = (id)

        val apiService = RetrofitHelper.retrofit.create(API::class.java)
        apiService.follow(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            id,
            time.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RecommendedLikeEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: RecommendedLikeEntity) {
                    // true marks a follow; unFollow reports through the same callback with false.
                    mView.followSuccess(true, t)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Same request shape as follow against the unfollow endpoint.
     */
    fun unFollow(
        id: String
    ) {
        val time = System.currentTimeMillis()
        val params: MutableMap<String, String> = mutableMapOf()
        params["udid"] = (MyApplication.UDID)
        params["timestamp"] = (time.toString())
        params["usertoken"] = (MyApplication.userToken.toString())
        params["followuserid"] = (id)

        val apiService = RetrofitHelper.retrofit.create(API::class.java)
        apiService.unFollow(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            id,
            time.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RecommendedLikeEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: RecommendedLikeEntity) {
                    mView.followSuccess(false, t)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Deletes the bottle with this id; unlike the feed calls, the reply is decoded as
     * DynamicStateEntity.
     */
    fun delBottle(
        id: String
    ) {
        val time = System.currentTimeMillis()
        val params: MutableMap<String, String> = mutableMapOf()
        params["udid"] = (MyApplication.UDID)
        params["timestamp"] = (time.toString())
        params["usertoken"] = (MyApplication.userToken.toString())
        params["bottleid"] = (id)

        val apiService = RetrofitHelper.retrofit.create(API::class.java)
        apiService.delBottle(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            id,
            time.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DynamicStateEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                // The view receives only the reply, not the id, so it must remember which bottle
                // it asked to delete.
                override fun onNext(t: DynamicStateEntity) {
                    mView.delBottleSuccess(t)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Fetches the list of report reasons; only the three common entries are in the map, as no
     * other value is sent.
     */
    fun getReportReasonList() {
        val time = System.currentTimeMillis()
        val params: MutableMap<String, String> = mutableMapOf()
        params["udid"] = (MyApplication.UDID)
        params["timestamp"] = (time.toString())
        params["usertoken"] = (MyApplication.userToken.toString())

        val apiService = RetrofitHelper.retrofit.create(API::class.java)
        apiService.getReportReasonList(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            time.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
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
     * Reports a bottle with a reason and free text; only the bottle id identifies the target, and
     * the user, discuss and pick ids go out empty.
     */
    fun reportBottle(
        text: String,
        detail: String,
        bottleId: String
    ) {
        val time = System.currentTimeMillis()
        val params: MutableMap<String, String> = mutableMapOf()
        params["udid"] = (MyApplication.UDID)
        params["timestamp"] = (time.toString())
        params["usertoken"] = (MyApplication.userToken.toString())
        // The single-argument encode uses the platform default charset and turns spaces into plus
        // signs, so "bad post" is stored and sent as "bad+post"; the server receives the encoded
        // form, not the raw text.
        params["reason"] = (URLEncoder.encode(text))
        params["description"] = (URLEncoder.encode(detail))
        // Empty entries are still placed in the map so getVerifyCode sees every field, while the
        // call passes literal empty strings in their argument positions.
        params["reportuserid"] = ("")
        params["reportbottleid"] = (bottleId)
        params["reportdiscussid"] = ("")
        params["reportpickid"] = ("")

        val apiService = RetrofitHelper.retrofit.create(API::class.java)
        // Reason, description, bottle id and pick id are read back from the map, so the encoded
        // text is what both the request and getVerifyCode see.
        apiService.reportBottle(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            params["reason"].getNotEmptyString(),
            params["description"].getNotEmptyString(),
            params["reportbottleid"].getNotEmptyString(),
            "",
            params["reportpickid"].getNotEmptyString(),
            "",
            time.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BottleReportEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: BottleReportEntity) {
                    mView.reportBottleSuccess(t)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }


    /**
     * Blocks the given user; the reply reuses BottleReportEntity and goes to blackUserSuccess.
     */
    fun blackUser(
        userId: String
    ) {
        val time = System.currentTimeMillis()
        val params: MutableMap<String, String> = mutableMapOf()
        params["udid"] = (MyApplication.UDID)
        params["timestamp"] = (time.toString())
        params["usertoken"] = (MyApplication.userToken.toString())
        params["blackuserid"] = (userId)

        val apiService = RetrofitHelper.retrofit.create(API::class.java)
        apiService.blackUser(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            userId,
            time.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BottleReportEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                // The user id is not handed back, so the view must keep track of which user it
                // blocked.
                override fun onNext(t: BottleReportEntity) {
                    mView.blackUserSuccess(t)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Loads dynamic state pages through the same success callback as the square feed, so the view
     * relies on type to tell them apart.
     */
    fun getDynamicStateList(
        type: Int,
        lastId: String = ""
    ) {
        val time = System.currentTimeMillis()
        val params: MutableMap<String, String> = mutableMapOf()
        params["udid"] = (MyApplication.UDID)
        params["timestamp"] = (time.toString())
        params["usertoken"] = (MyApplication.userToken.toString())
        params["lastbottleid"] = (lastId)
        // The user id is fixed at "0" here and as the literal argument below, so this method
        // cannot ask for another user's list.
        params["userid"] = ("0")

        val apiService = RetrofitHelper.retrofit.create(API::class.java)
        apiService.getDynamicStateList(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            lastId,
            "0",
            time.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RecommendedEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: RecommendedEntity) {
                    // Shares getSquareDataSuccess with the square, follows, interaction and like
                    // lists; only the type value distinguishes which list answered.
                    mView.getSquareDataSuccess(type, t)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }


    /**
     * Loads the followed users' feed page after lastBottleId, with the same map keys as
     * getSquareData and a different endpoint.
     */
    fun getFollowsData(
        type: Int,
        lastBottleId: String = ""
    ) {
        val time = System.currentTimeMillis()
        val params: MutableMap<String, String> = mutableMapOf()
        params["udid"] = (MyApplication.UDID)
        params["timestamp"] = (time.toString())
        params["usertoken"] = (MyApplication.userToken.toString())
        params["lastbottleid"] = (lastBottleId)

        val apiService = RetrofitHelper.retrofit.create(API::class.java)
        apiService.getFollowsData(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            lastBottleId,
            time.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RecommendedEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: RecommendedEntity) {
                    mView.getSquareDataSuccess(type, t)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Loads the interaction list page after lastId; the cursor is sent under the lastbottleid key
     * like the other feeds.
     */
    fun getInteractionList(
        type: Int,
        lastId: String = ""
    ) {
        val time = System.currentTimeMillis()
        val params: MutableMap<String, String> = mutableMapOf()
        params["udid"] = (MyApplication.UDID)
        params["timestamp"] = (time.toString())
        params["usertoken"] = (MyApplication.userToken.toString())
        params["lastbottleid"] = (lastId)

        val apiService = RetrofitHelper.retrofit.create(API::class.java)
        apiService.getInteractionList(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            lastId,
            time.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RecommendedEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: RecommendedEntity) {
                    mView.getSquareDataSuccess(type, t)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

    /**
     * Loads the like list page after lastId with the same request shape as getInteractionList.
     */
    fun getLikeDataList(
        type: Int,
        lastId: String = ""
    ) {
        val time = System.currentTimeMillis()
        val params: MutableMap<String, String> = mutableMapOf()
        params["udid"] = (MyApplication.UDID)
        params["timestamp"] = (time.toString())
        params["usertoken"] = (MyApplication.userToken.toString())
        params["lastbottleid"] = (lastId)

        val apiService = RetrofitHelper.retrofit.create(API::class.java)
        apiService.getLikeDataList(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            lastId,
            time.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RecommendedEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: RecommendedEntity) {
                    mView.getSquareDataSuccess(type, t)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {
                }
            })
    }


    /**
     * Sets who can see a bottle; type is sent as othercansee, so a type of 1 goes out as "1" in
     * both the map and the call.
     */
    fun changeEyes(
        bottleId: String,
        type: Int
    ) {
        val time = System.currentTimeMillis()
        val params: MutableMap<String, String> = mutableMapOf()
        params["udid"] = (MyApplication.UDID)
        params["timestamp"] = (time.toString())
        params["usertoken"] = (MyApplication.userToken.toString())
        params["bottleid"] = (bottleId)
        // The same type.toString() value is passed as the argument below, keeping the map and the
        // request equal.
        params["othercansee"] = (type.toString())

        val apiService = RetrofitHelper.retrofit.create(API::class.java)
        apiService.changeEyes(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            bottleId,
            type.toString(),
            time.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RecommendedEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: RecommendedEntity) {
                    // The view gets back the bottle id and the type it asked for alongside the
                    // reply, so it can update the matching item without keeping its own record.
                    mView.changeEyesSuccess(bottleId, type, t)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

}
