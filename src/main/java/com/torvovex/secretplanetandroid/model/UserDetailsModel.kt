/*
 * Issues the signed network requests behind a user's detail screen and passes each decoded
 * response to the IUserDetailsView given at construction. The requests load a profile and its
 * posts, like and unlike a post, follow and unfollow, load report reasons, report a post and block
 * a user. Every request method has the same shape: read the clock once and put that timestamp, the
 * device id, the user token and the request fields into a map. It then derives a verification
 * value from that map with getVerifyCode and calls the matching API method with the same values.
 * Work runs on the io scheduler and results arrive on the Android main thread. Each subscription's
 * Disposable goes into one shared CompositeDisposable that onCleared clears, and only onNext talks
 * to the view.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.BottleReportEntity
import com.torvovex.secretplanetandroid.entity.RecommendedEntity
import com.torvovex.secretplanetandroid.entity.RecommendedLikeEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IUserDetailsView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder

/**
 * The view is a constructor argument, so this ViewModel cannot come from the default no-argument
 * ViewModelProvider factory; it is built directly or through a custom factory.
 */
class UserDetailsModel(private var mView: IUserDetailsView) : ViewModel() {
    /**
     * Built on first use, so no container exists until a request subscribes or onCleared runs;
     * onCleared would create an empty one just to clear it.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }
    /**
     * Called from every observer's onSubscribe, so each in-flight request can be stopped when the
     * ViewModel is discarded.
     */
    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    override fun onCleared() {
        super.onCleared()
        // clear disposes every tracked subscription and empties the set but leaves it usable; once
        // disposed, a request no longer delivers onNext to the view.
        disposables.clear()
    }

    fun getUserInfo(userId: String) {
        // A single timestamp is used both in the signed map and as the timestamp argument, so the
        // two always match; reading the clock twice could give values a millisecond apart.
        val current = System.currentTimeMillis()
        // The map feeds getVerifyCode and also supplies the device id argument, so its keys and
        // values must agree with what the call sends.
        val maps = mutableMapOf<String, String>().apply {
            this["udid"] = MyApplication.UDID
            this["timestamp"] = current.toString()
            this["usertoken"] = MyApplication.userToken.toString()
            this["userid"] = userId
        }
        val service = RetrofitHelper.retrofit.create(API::class.java)
        // Arguments are positional and must follow the API method's order: token, device id, user
        // id, timestamp, verification value.
        service.getUserInfo(
            MyApplication.userToken
            ,  getNotEmptyString(maps["udid"])
            , userId
            ,  current.toString()
            ,  getVerifyCode(maps))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UserInfoEntity> {

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                // Hands the decoded profile to the view on the main thread, so the view may update
                // UI directly.
                override fun onNext(t: UserInfoEntity) {
                    mView.getUserInfoSuccess(t)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

            })
    }

    /**
     * type is never sent or signed; it is only passed back with the result so the view can tell
     * which call produced it. lastId defaults to an empty string and is both signed under
     * lastbottleid and sent unchanged.
     */
    fun getUserPublish(userId: String, type: Int, lastId: String = "") {
        val current = System.currentTimeMillis()
        val maps = mutableMapOf<String, String>().apply {
            this["udid"] = MyApplication.UDID
            this["timestamp"] = current.toString()
            this["usertoken"] = MyApplication.userToken.toString()
            this["userid"] = userId
            this["lastbottleid"] = lastId
        }
        val service = RetrofitHelper.retrofit.create(API::class.java)
        // Here lastId comes before userId in the argument list, which must match the API
        // declaration.
        service.getDynamicStateList(
            MyApplication.userToken
            ,  getNotEmptyString(maps["udid"])
            ,  lastId
            , userId
            ,  current.toString()
            ,  getVerifyCode(maps))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RecommendedEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: RecommendedEntity) {
                    // Echoes the caller's type alongside the posts.
                    mView.getUserPublishSuccess(type, t)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

            })
    }

    /**
     * position is not sent to the server; it returns with the result so the view can update the
     * item at that index.
     */
    fun clickLike(bottleId: String, position: Int) {
        val current = System.currentTimeMillis()
        val maps = mutableMapOf<String, String>().apply {
            this["udid"] = MyApplication.UDID
            this["timestamp"] = current.toString()
            this["usertoken"] = MyApplication.userToken.toString()
            this["bottleid"] = bottleId
            // discussid is signed as empty, and the call below sends an empty literal in its
            // place, so the signed and sent values agree.
            this["discussid"] = ""
        }
        val service = RetrofitHelper.retrofit.create(API::class.java)
        service.clickLike(
            MyApplication.userToken
            ,  getNotEmptyString(maps["udid"])
            , bottleId
            ,  ""
            ,  current.toString()
            ,  getVerifyCode(maps))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RecommendedLikeEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: RecommendedLikeEntity) {
                    // true marks this result as a like, sharing one view callback with
                    // clickUnLike.
                    mView.clickLikeSuccess(true, position, t)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

            })
    }

    /**
     * Same fields and signature as clickLike; only the API method and the false flag passed to the
     * view differ.
     */
    fun clickUnLike(bottleId: String, position: Int) {
        val current = System.currentTimeMillis()
        val maps = mutableMapOf<String, String>().apply {
            this["udid"] = MyApplication.UDID
            this["timestamp"] = current.toString()
            this["usertoken"] = MyApplication.userToken.toString()
            this["bottleid"] = bottleId
            this["discussid"] = ""
        }
        val service = RetrofitHelper.retrofit.create(API::class.java)
        service.clickUnLike(
            MyApplication.userToken
            ,  getNotEmptyString(maps["udid"])
            , bottleId
            ,  ""
            ,  current.toString()
            ,  getVerifyCode(maps))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RecommendedLikeEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: RecommendedLikeEntity) {
                    // false tells the shared callback this was an unlike.
                    mView.clickLikeSuccess(false, position, t)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

            })
    }

    /**
     * The target user's id is signed as followuserid and sent as the third argument.
     */
    fun follow(id: String) {
        val current = System.currentTimeMillis()
        val maps = mutableMapOf<String, String>().apply {
            this["udid"] = MyApplication.UDID
            this["timestamp"] = current.toString()
            this["usertoken"] = MyApplication.userToken.toString()
            this["followuserid"] = id

        }
        val service = RetrofitHelper.retrofit.create(API::class.java)
        service.follow(
            MyApplication.userToken
            ,  getNotEmptyString(maps["udid"])
            ,  id
            ,  current.toString()
            ,  getVerifyCode(maps))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RecommendedLikeEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: RecommendedLikeEntity) {
                    // true marks a follow, sharing followSuccess with unFollow.
                    mView.followSuccess(true, t)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

            })
    }

    /**
     * Builds exactly the same signed fields as follow; only the API method and the false flag
     * differ.
     */
    fun unFollow(id: String) {
        val current = System.currentTimeMillis()
        val maps = mutableMapOf<String, String>().apply {
            this["udid"] = MyApplication.UDID
            this["timestamp"] = current.toString()
            this["usertoken"] = MyApplication.userToken.toString()
            this["followuserid"] = id
        }
        val service = RetrofitHelper.retrofit.create(API::class.java)
        service.unFollow(
            MyApplication.userToken
            ,  getNotEmptyString(maps["udid"])
            ,  id
            ,  current.toString()
            ,  getVerifyCode(maps))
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
     * Signs only the shared base fields, because this request carries no request-specific values.
     */
    fun getReportReasonList() {
        val current = System.currentTimeMillis()
        val maps = mutableMapOf<String, String>().apply {
            this["udid"] = MyApplication.UDID
            this["timestamp"] = current.toString()
            this["usertoken"] = MyApplication.userToken.toString()
        }
        val service = RetrofitHelper.retrofit.create(API::class.java)
        service.getReportReasonList(
            MyApplication.userToken
            ,  getNotEmptyString(maps["udid"])
            ,  current.toString(),
            getVerifyCode(maps))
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
     * text and detail are free text from the caller; bottleId names the reported post.
     */
    fun reportBottle(text: String, detail: String, bottleId: String) {
        val current = System.currentTimeMillis()
        val maps = mutableMapOf<String, String>().apply {
            this["udid"] = MyApplication.UDID
            this["timestamp"] = current.toString()
            this["usertoken"] = MyApplication.userToken.toString()
            // Reason and description are URL-encoded before they enter the map, and the encoded
            // strings are what get signed and sent. For example, "spam ad" becomes "spam+ad" in
            // both places.
            this["reason"] = URLEncoder.encode(text)
            this["description"] = URLEncoder.encode(detail)
            // The user, discussion and pick ids are signed as empty strings; the call passes empty
            // literals or the mapped empty value in their slots so the signed set matches.
            this["reportuserid"] = ""
            this["reportbottleid"] = bottleId
            this["reportdiscussid"] = ""
            this["reportpickid"] = ""
        }
        val service = RetrofitHelper.retrofit.create(API::class.java)
        // Positional order: token, device id, reason, description, bottle id, an empty literal,
        // pick id, another empty literal, timestamp, verification value.
        service.reportBottle(
            MyApplication.userToken
            ,  getNotEmptyString(maps["udid"])
            ,  getNotEmptyString(maps["reason"]), getNotEmptyString(maps["description"])
            ,  getNotEmptyString(maps["reportbottleid"])
            ,  ""
            , getNotEmptyString(maps["reportpickid"])
            ,  ""
            ,  current.toString()
            ,  getVerifyCode(maps))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BottleReportEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: BottleReportEntity) {
                    // The report response is passed straight to the view.
                    mView.reportBottleSuccess(t)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

            })
    }

    /**
     * userId is signed as blackuserid and sent right after the device id.
     */
    fun blackUser(userId: String) {
        val current = System.currentTimeMillis()
        val maps = mutableMapOf<String, String>().apply {
            this["udid"] = MyApplication.UDID
            this["timestamp"] = current.toString()
            this["usertoken"] = MyApplication.userToken.toString()
            this["blackuserid"] = userId
        }
        val service = RetrofitHelper.retrofit.create(API::class.java)
        service.blackUser(
            MyApplication.userToken
            ,  getNotEmptyString(maps["udid"]),userId
            ,  current.toString()
            ,  getVerifyCode(maps))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BottleReportEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: BottleReportEntity) {
                    // Only a decoded response reaches the view.
                    mView.blackUserSuccess(t)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

            })
    }
}
