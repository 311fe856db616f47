/*
 * Fetches a candidate head image and sends profile edits for an ISelectHeaderView. For the head
 * image it builds a signed GET URL by hand, passes it to FileUtils.saveHead2File, and wraps the
 * string handed back through SaveFile2PathBack in a SelectHeaderEntity marked "ok". Every profile
 * update builds the same ten-key form map and differs only in which fields come from arguments and
 * which from MyApplication. The map goes through addParamsOver to API.updateUserInfo on the io
 * scheduler, and the UserInfoEntity reaches the view on the main thread. Each Rx subscription is
 * added to the shared disposables so that onCleared can cancel it.
 */
package com.torvovex.secretplanetandroid.model

import android.content.Context

import androidx.lifecycle.ViewModel

import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.TimeUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.addParamsOver
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.entity.SelectHeaderEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.ISelectHeaderView
import com.torvovex.secretplanetandroid.util.FileUtils
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import com.torvovex.secretplanetandroid.util.SaveFile2PathBack

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.URLEncoder

class SelectHeaderModel(private var mView: ISelectHeaderView) : ViewModel() {

    /**
     * The set is created on first use, which is normally the first onSubscribe; if no request ran,
     * onCleared just creates an empty set.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }
    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    /**
     * Clearing disposes every subscription still in flight, so a response that arrives after the
     * ViewModel is gone never reaches mView; clear() rather than dispose() leaves the container
     * usable.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * One timeStamp value is used for the map, the URL query, the verify code and the
     * saveHead2File argument, so each call carries a single consistent time.
     */
    fun getHeadImage(context: Context, gender: Int) {
        val timeStamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = mutableMapOf(
            "udid" to MyApplication.getUDID(),
            "timestamp" to timeStamp.toString(),
            "gender" to gender.toString(),
            "usertoken" to MyApplication.userToken
        )
        // Query values are appended without URL encoding, and the verify code computed from params
        // and the timestamp string is lowercased, so a result of "AB12" would be sent as "ab12".
        val url = RetrofitHelper.BASE_URL + "SPGetHeadImage.aspx?usertoken=" + MyApplication.userToken +
                "&udid=" + params["udid"].getNotEmptyString() + "&gender=" + gender +
                "&timestamp=" + timeStamp + "&verifycode=" + params.getVerifyCode(
            timeStamp.toString()).lowercase()
        // Progress is reported through the SaveFile2PathBack callback rather than an Rx stream, so
        // nothing is added to disposables here and onCleared does not cancel it.
        FileUtils.saveHead2File(context, url, timeStamp.toString(), object : SaveFile2PathBack {
            // This url parameter shadows the request URL built above; the entity gets whatever
            // string saveHead2File passes back.
            override fun success(url: String) {
                val headImageInfoData = SelectHeaderEntity()
                headImageInfoData.headimageurl = url
                headImageInfoData.ret = "ok"
                mView.getHeadImageSuccess(headImageInfoData)
            }

            override fun error() {
            }
        })

    }

    /**
     * Full profile update with the birthday given as epoch millis and formatted by getBirthday;
     * unlike the String overload, it sends an empty signature instead of MyApplication.sign.
     */
    fun updateUserInfo(name: String, gender: Int, birthday: Long, headImageUrl: String, imgType: String, type: Int) {
        val timeStamp = System.currentTimeMillis()
        // headImageUrl is read as a file path, and its bytes are Base64 encoded and then URL
        // encoded, because Base64 output can contain '+', '/' and '=', which become %2B, %2F and
        // %3D. A space in the nickname becomes '+', so "a b" is sent as "a+b".
        val map: MutableMap<String, String> = mutableMapOf(
            "udid" to MyApplication.getUDID(),
            "usertoken" to MyApplication.userToken,
            "timestamp" to timeStamp.toString(),
            "nickname" to URLEncoder.encode(name),
            "gender" to gender.toString(),
            "birthday" to URLEncoder.encode(getBirthday(birthday)),
            "headimagecontent" to URLEncoder.encode(EncodeUtils.base64Encode2String(FileIOUtils.readFile2BytesByChannel(headImageUrl))),
            "headimageformat" to imgType,
            "headimagetype" to type.toString(),
            "signature" to ""
        )
        // A new API proxy is created for each call; the network work runs on Schedulers.io(), and
        // onNext is observed on the Android main thread so the view can touch UI directly.
        RetrofitHelper.retrofit.create(API::class.java)
            .updateUserInfo(map.addParamsOver())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UserInfoEntity> {
                // Registering here, before any result arrives, is what lets onCleared cancel the
                // request.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(data: UserInfoEntity) {
                    mView.updateUserInfoSuccess(data)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Same request as the Long overload, except that the birthday string is only URL encoded and
     * the signature comes from MyApplication.sign.
     */
    fun updateUserInfo(name: String, gender: Int, birthday: String, headImageUrl: String, imgType: String, type: Int) {
        val timeStamp = System.currentTimeMillis()
        val map: MutableMap<String, String> = mutableMapOf(
            "udid" to MyApplication.getUDID(),
            "usertoken" to MyApplication.userToken,
            "timestamp" to timeStamp.toString(),
            "nickname" to URLEncoder.encode(name),
            "gender" to gender.toString(),
            "birthday" to URLEncoder.encode(birthday),
            "headimagecontent" to URLEncoder.encode(EncodeUtils.base64Encode2String(FileIOUtils.readFile2BytesByChannel(headImageUrl))),
            "headimageformat" to imgType,
            "headimagetype" to type.toString(),
            "signature" to MyApplication.sign
        )
        RetrofitHelper.retrofit.create(API::class.java)
            .updateUserInfo(map.addParamsOver())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UserInfoEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(data: UserInfoEntity) {
                    mView.updateUserInfoSuccess(data)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Changes only the nickname. Gender, birthday and signature are resent from MyApplication, and
     * all three head-image fields are empty, so no file is read.
     */
    fun updateUserInfo(name: String) {
        val timeStamp = System.currentTimeMillis()
        val map: MutableMap<String, String> = mutableMapOf(
            "udid" to MyApplication.getUDID(),
            "usertoken" to MyApplication.userToken,
            "timestamp" to timeStamp.toString(),
            "nickname" to URLEncoder.encode(name),
            "gender" to MyApplication.gender.toString(),
            "birthday" to URLEncoder.encode(MyApplication.birthday),
            "headimagecontent" to "",
            "headimageformat" to "",
            "headimagetype" to "",
            "signature" to MyApplication.sign
        )
        RetrofitHelper.retrofit.create(API::class.java)
            .updateUserInfo(map.addParamsOver())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UserInfoEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(data: UserInfoEntity) {
                    mView.updateUserInfoSuccess(data)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Sends the birthday formatted from millis together with the name. Gender, signature and the
     * empty head-image fields match the nickname-only update.
     */
    fun updateUserBirthdayInfo(name: String, gender: Int, birthday: Long) {
        val timeStamp = System.currentTimeMillis()
        val map: MutableMap<String, String> = mutableMapOf(
            "udid" to MyApplication.getUDID(),
            "usertoken" to MyApplication.userToken,
            "timestamp" to timeStamp.toString(),
            "nickname" to URLEncoder.encode(name),
            "gender" to MyApplication.gender.toString(),
            "birthday" to URLEncoder.encode(getBirthday(birthday)),
            "headimagecontent" to "",
            "headimageformat" to "",
            "headimagetype" to "",
            "signature" to MyApplication.sign
        )
        RetrofitHelper.retrofit.create(API::class.java)
            .updateUserInfo(map.addParamsOver())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UserInfoEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(data: UserInfoEntity) {
                    mView.updateUserInfoSuccess(data)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Formats in the device's default time zone, so 0 becomes "1970-01-01" in a UTC zone but
     * "1969-12-31" in a zone behind UTC.
     */
    private fun getBirthday(time: Long): String {
        return TimeUtils.millis2String(time, "yyyy-MM-dd")
    }

    /**
     * Changes only the signature; nickname, gender and birthday are resent from MyApplication,
     * with the nickname URL encoded as in the other updates.
     */
    fun updateSignInfo(sign: String) {
        val timeStamp = System.currentTimeMillis()
        val map: MutableMap<String, String> = mutableMapOf(
            "udid" to MyApplication.getUDID(),
            "usertoken" to MyApplication.userToken,
            "timestamp" to timeStamp.toString(),
            "nickname" to URLEncoder.encode(MyApplication.nickName),
            "gender" to MyApplication.gender.toString(),
            "birthday" to URLEncoder.encode(MyApplication.birthday),
            "headimagecontent" to "",
            "headimageformat" to "",
            "headimagetype" to "",
            "signature" to sign
        )
        RetrofitHelper.retrofit.create(API::class.java)
            .updateUserInfo(map.addParamsOver())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UserInfoEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(data: UserInfoEntity) {
                    mView.updateUserInfoSuccess(data)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

}
