/*
 * Wraps each bottle-detail server request (details, comments, follows, reports, blocking, deletes,
 * likes, posting comments, visibility) as an RxJava call on a ViewModel and hands every successful
 * result to the IBottleDetailsView passed in at construction. Each method builds a string map of
 * udid, timestamp, user token and its own parameters, derives a verify code from that map, sends
 * the same values through an API interface made by RetrofitHelper, runs the request on the io
 * scheduler and delivers the result on the Android main thread. All subscriptions are collected in
 * one CompositeDisposable that is cleared when the ViewModel is cleared. Only onNext calls the
 * view; onComplete does nothing, and every onError except the one in getBottleDetails has an empty
 * body.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.addParamsOver
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.entity.BottleDetailsEntity
import com.torvovex.secretplanetandroid.entity.BottleDiscussEntity
import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.torvovex.secretplanetandroid.entity.DynamicStateEntity
import com.torvovex.secretplanetandroid.entity.RecommendedEntity
import com.torvovex.secretplanetandroid.entity.RecommendedLikeEntity
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IBottleDetailsView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder

/**
 * mView is the only consumer of results; each success callback names a method on it, so adding a
 * request means adding a matching method to IBottleDetailsView.
 */
class BottleDetailsModel(private var mView: IBottleDetailsView) : ViewModel() {

    /**
     * Created on first use, which is the first onSubscribe of any request, so a model that never
     * sends a request never allocates it.
     */
    private val disposables: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Called from each observer's onSubscribe, so every in-flight request is registered before any
     * result can arrive and can be cancelled by onCleared.
     */
    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    /**
     * Runs when the owning screen's ViewModel scope ends.
     */
    override fun onCleared() {
        super.onCleared()
        // clear() disposes every tracked subscription, so no mView callback fires after this
        // point; unlike dispose(), it leaves the container usable if more requests are made.
        disposables.clear()
    }

    /**
     * Fetches one bottle and passes the entity to getBottleDetailsSuccess; this is the only
     * request whose onError does anything, printing the stack trace.
     */
    fun getBottleDetails(bottleId: String) {
        // One timestamp is read and reused both in the signed map and as the request argument;
        // reading the clock twice could give two different values and the verify code would not
        // match the sent timestamp.
        val timestamp = System.currentTimeMillis()
        val map = mutableMapOf<String, String>()
        map["udid"] = MyApplication.UDID
        map["timestamp"] = timestamp.toString()
        // The token goes into the map in its toString() form while the raw MyApplication.userToken
        // value is passed to the API, so the string that is signed and the value that is sent come
        // from the same field.
        map["usertoken"] = MyApplication.userToken.toString()
        map["bottleid"] = bottleId
        // The API proxy is created anew on each call rather than cached; the udid argument is read
        // back out of the map so that the signed and sent values stay identical.
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .getBottleDetails(
                MyApplication.userToken,
                map["udid"].getNotEmptyString(),
                bottleId,
                timestamp.toString(),
                getVerifyCode(map)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BottleDetailsEntity> {
                override fun onComplete() {
                }

                // Registering here rather than after subscribe() returns means the disposable is
                // tracked even if the request completes synchronously.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                // Delivered on the main thread because of observeOn above, so the view can touch
                // UI directly.
                override fun onNext(t: BottleDetailsEntity) {
                    mView.getBottleDetailsSuccess(t)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    println(Unit.toString())
                }
            })
    }

    /**
     * type is not sent to the server; it is only echoed back to getBottleDiscussSuccess so the
     * view can tell which kind of load, for example first page versus next page, produced the
     * list.
     */
    fun getBottleDiscuss(type: Int, id: String, lastId: String = "") {
        val timestamp = System.currentTimeMillis()
        val map = mutableMapOf<String, String>()
        map["udid"] = MyApplication.UDID
        map["timestamp"] = timestamp.toString()
        map["usertoken"] = MyApplication.userToken.toString()
        map["bottleid"] = id
        // lastId defaults to "", so a first-page call still includes an empty lastdiscussid entry
        // in the signed map; e.g. getBottleDiscuss(0, "b1") signs bottleid "b1" with lastdiscussid
        // "" and reports back with type 0.
        map["lastdiscussid"] = lastId
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .getBottleDiscuss(
                MyApplication.userToken,
                map["udid"].getNotEmptyString(),
                id,
                lastId,
                timestamp.toString(),
                getVerifyCode(map)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BottleDiscussEntity> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: BottleDiscussEntity) {
                    // The same type value the caller passed in is returned unchanged.
                    mView.getBottleDiscussSuccess(type, t)
                }

                override fun onError(e: Throwable) {

                }
            })
    }

    /**
     * Follows the user with this id; the result goes to followSuccess with true so one view method
     * handles both follow and unFollow.
     */
    fun follow(id: String) {
        val timestamp = System.currentTimeMillis()
        val map = mutableMapOf<String, String>()
        map["udid"] = MyApplication.UDID
        map["timestamp"] = timestamp.toString()
        map["usertoken"] = MyApplication.userToken.toString()
        map["followuserid"] = id
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .follow(
                MyApplication.userToken,
                map["udid"].getNotEmptyString(),
                id,
                timestamp.toString(),
                getVerifyCode(map)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RecommendedLikeEntity> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: RecommendedLikeEntity) {
                    // true marks this as the follow response; unFollow sends false for the same
                    // entity type.
                    mView.followSuccess(true, t)
                }

                override fun onError(e: Throwable) {

                }
            })
    }

    /**
     * Same signed parameters as follow, keyed by followuserid, but calls the unFollow endpoint.
     */
    fun unFollow(id: String) {
        val timestamp = System.currentTimeMillis()
        val map = mutableMapOf<String, String>()
        map["udid"] = MyApplication.UDID
        map["timestamp"] = timestamp.toString()
        map["usertoken"] = MyApplication.userToken.toString()
        map["followuserid"] = id
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .unFollow(
                MyApplication.userToken,
                map["udid"].getNotEmptyString(),
                id,
                timestamp.toString(),
                getVerifyCode(map)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RecommendedLikeEntity> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: RecommendedLikeEntity) {
                    // false tells followSuccess the user was unfollowed.
                    mView.followSuccess(false, t)
                }

                override fun onError(e: Throwable) {

                }
            })
    }

    /**
     * Signs only the three shared keys because this request has no parameters of its own; the
     * reasons arrive as a BottleReportEntity.
     */
    fun getReportReasonList() {
        val timestamp = System.currentTimeMillis()
        val map = mutableMapOf<String, String>()
        map["udid"] = MyApplication.UDID
        map["timestamp"] = timestamp.toString()
        map["usertoken"] = MyApplication.userToken.toString()
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .getReportReasonList(
                MyApplication.userToken,
                map["udid"].getNotEmptyString(),
                timestamp.toString(), getVerifyCode(map)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BottleReportEntity> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: BottleReportEntity) {
                    mView.getReportReasonListSuccess(t)
                }

                override fun onError(e: Throwable) {

                }

            })
    }

    /**
     * Reports either a whole bottle or, when discussId is given, one comment on it; discussId
     * defaults to "" for a bottle-only report.
     */
    fun reportBottle(text: String, detail: String, bottleId: String, discussId: String = "") {
        val timestamp = System.currentTimeMillis()
        val map = mutableMapOf<String, String>()
        map["udid"] = MyApplication.UDID
        map["timestamp"] = timestamp.toString()
        map["usertoken"] = MyApplication.userToken.toString()
        // reason and description are URL-encoded before they go into the map, so the verify code
        // is computed over the encoded text and the encoded text is what gets sent.
        map["reason"] = URLEncoder.encode(text)
        map["description"] = URLEncoder.encode(detail)
        // reportuserid and reportpickid are always empty here but must still be present in the map
        // so the signed key set has the same seven request-specific entries the call sends.
        map["reportuserid"] = ""
        map["reportbottleid"] = bottleId
        map["reportdiscussid"] = discussId
        map["reportpickid"] = ""
        // Arguments are positional in the order the API method declares them: udid, reason,
        // description, bottle id, user id (empty), pick id, comment id, timestamp, verify code.
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .reportBottle(
                MyApplication.userToken,
                map["udid"].getNotEmptyString(),
                map["reason"].getNotEmptyString(),
                map["description"].getNotEmptyString(),
                bottleId,
                "",
                map["reportpickid"].getNotEmptyString(),
                discussId,
                timestamp.toString(),
                getVerifyCode(map)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BottleReportEntity> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: BottleReportEntity) {
                    mView.reportBottleSuccess(t)
                }

                override fun onError(e: Throwable) {

                }

            })
    }

    /**
     * Blocks the given user; the response shares the BottleReportEntity type with the report calls
     * but goes to blackUserSuccess.
     */
    fun blackUser(userId: String) {
        val timestamp = System.currentTimeMillis()
        val map = mutableMapOf<String, String>()
        map["udid"] = MyApplication.UDID
        map["timestamp"] = timestamp.toString()
        map["usertoken"] = MyApplication.userToken.toString()
        map["blackuserid"] = userId
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .blackUser(
                MyApplication.userToken,
                map["udid"].getNotEmptyString(),
                userId,
                timestamp.toString(),
                getVerifyCode(map)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BottleReportEntity> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: BottleReportEntity) {
                    mView.blackUserSuccess(t)
                }

                override fun onError(e: Throwable) {

                }

            })
    }

    /**
     * Deletes the bottle with this id and passes the DynamicStateEntity result to
     * delBottleSuccess.
     */
    fun delBottle(id: String) {
        val timestamp = System.currentTimeMillis()
        val map = mutableMapOf<String, String>()
        map["udid"] = MyApplication.UDID
        map["timestamp"] = timestamp.toString()
        map["usertoken"] = MyApplication.userToken.toString()
        map["bottleid"] = id
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .delBottle(
                MyApplication.userToken,
                map["udid"].getNotEmptyString(),
                id,
                timestamp.toString(),
                getVerifyCode(map)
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

    /**
     * With the defaults, clickLike("b1") likes the bottle itself: discussid is "" in the signed
     * map and the view receives position -1; passing a discussId and list position likes that
     * comment and lets the view update that row.
     */
    fun clickLike(bottleId: String, discussId: String = "", position: Int = -1) {
        val timestamp = System.currentTimeMillis()
        val map = mutableMapOf<String, String>()
        map["udid"] = MyApplication.UDID
        map["timestamp"] = timestamp.toString()
        map["usertoken"] = MyApplication.userToken.toString()
        map["bottleid"] = bottleId
        map["discussid"] = discussId
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .clickLike(
                MyApplication.userToken,
                map["udid"].getNotEmptyString(),
                bottleId,
                discussId,
                timestamp.toString(),
                getVerifyCode(map)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RecommendedLikeEntity> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: RecommendedLikeEntity) {
                    // true marks a like; clickUnLike reuses the same view method with false.
                    mView.clickLikeSuccess(true, t, position)
                }

                override fun onError(e: Throwable) {

                }

            })
    }

    /**
     * Mirror of clickLike with the same parameters and defaults, sending to the clickUnLike
     * endpoint.
     */
    fun clickUnLike(bottleId: String, discussId: String = "", position: Int = -1) {
        val timestamp = System.currentTimeMillis()
        val map = mutableMapOf<String, String>()
        map["udid"] = MyApplication.UDID
        map["timestamp"] = timestamp.toString()
        map["usertoken"] = MyApplication.userToken.toString()
        map["bottleid"] = bottleId
        map["discussid"] = discussId
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .clickUnLike(
                MyApplication.userToken,
                map["udid"].getNotEmptyString(),
                bottleId,
                discussId,
                timestamp.toString(),
                getVerifyCode(map)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RecommendedLikeEntity> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: RecommendedLikeEntity) {
                    // position is captured from the call and returned unchanged, e.g. 3 for the
                    // fourth row.
                    mView.clickLikeSuccess(false, t, position)
                }

                override fun onError(e: Throwable) {

                }

            })
    }

    /**
     * Deletes one comment by id; the view gets the result via delDiscussSuccess.
     */
    fun delDiscuss(discussId: String) {
        val timestamp = System.currentTimeMillis()
        val map = mutableMapOf<String, String>()
        map["udid"] = MyApplication.UDID
        map["timestamp"] = timestamp.toString()
        map["usertoken"] = MyApplication.userToken.toString()
        map["discussid"] = discussId
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .delDiscuss(
                MyApplication.userToken,
                map["udid"].getNotEmptyString(),
                discussId,
                timestamp.toString(),
                getVerifyCode(map)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<DynamicStateEntity> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: DynamicStateEntity) {
                    mView.delDiscussSuccess(t)
                }

                override fun onError(e: Throwable) {

                }

            })
    }

    /**
     * Posts a comment built from the entity's bottleid, content and todiscussid; unlike the other
     * requests, it sends the whole map rather than separate arguments.
     */
    fun sendDiscuss(entity: BottleDiscussEntity) {
        val timestamp = System.currentTimeMillis()
        val map = mutableMapOf<String, String>()
        map["udid"] = MyApplication.UDID
        map["timestamp"] = timestamp.toString()
        map["usertoken"] = MyApplication.userToken.toString()
        map["bottleid"] = entity.bottleid
        // Content is URL-encoded in the map itself, so the map passed to addParamsOver already
        // holds the encoded text.
        map["content"] = URLEncoder.encode(entity.content)
        map["todiscussid"] = entity.todiscussid
        // addParamsOver receives the map without a verify code, so anything added to the request
        // beyond these six entries comes from that helper.
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .sendDiscuss(addParamsOver(map))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BottleDiscussEntity> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: BottleDiscussEntity) {
                    mView.sendDiscussSuccess(t)
                }

                override fun onError(e: Throwable) {

                }

            })
    }

    /**
     * Sets who can see the bottle; type is sent as its decimal string under othercansee, e.g. 1
     * becomes "1".
     */
    fun changeEyes(bottleId: String, type: Int) {
        val timestamp = System.currentTimeMillis()
        val map = mutableMapOf<String, String>()
        map["udid"] = MyApplication.UDID
        map["timestamp"] = timestamp.toString()
        map["usertoken"] = MyApplication.userToken.toString()
        map["bottleid"] = bottleId
        map["othercansee"] = type.toString()
        RetrofitHelper
            .retrofit
            .create(API::class.java)
            .changeEyes(
                MyApplication.userToken,
                map["udid"].getNotEmptyString(),
                bottleId,
                type.toString(),
                timestamp.toString(),
                getVerifyCode(map)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RecommendedEntity> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: RecommendedEntity) {
                    // bottleId and type come from the call rather than the response, so the view
                    // learns which bottle changed and to what setting even though the response is
                    // a RecommendedEntity.
                    mView.changeEyesSuccess(bottleId, type, t)
                }

                override fun onError(e: Throwable) {

                }
            })
    }
}
