/*
 * Sends authenticated requests through the Retrofit API service and forwards each parsed reply to
 * the IAnswerQuestionView given to the constructor. Each request method fills a LinkedHashMap with
 * udid, timestamp and user token. getPSYProgram and submitAnswer derive a code from that map with
 * getVerifyCode and pass the fields as separate arguments, while updateUserInfo sends the whole
 * map through addParamsOver. Work runs on the io scheduler, results arrive on the main thread, and
 * every subscription is kept in a CompositeDisposable that onCleared empties.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel

import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.TimeUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.AnswerQuestionEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.addParamsOver
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IAnswerQuestionView
import com.torvovex.secretplanetandroid.util.RetrofitHelper

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.URLEncoder

class AnswerQuestionModel(view: IAnswerQuestionView) : ViewModel() {
    private var mView = view

    /**
     * Created on the first addDisposable call and holds every live request subscription of this
     * model.
     */
    private val disposables: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    /**
     * Clearing disposes each held subscription, so a reply that arrives after the ViewModel is
     * gone never reaches mView, and the composite stays usable for later additions.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun getPSYProgram() {
        val timestamp = System.currentTimeMillis()
        // The time is read once, and the same string is put in the map and passed to the request,
        // keeping the two in step; LinkedHashMap keeps the entries in the order they are put.
        val params = LinkedHashMap<String, String>()
        params["udid"] = MyApplication.getUDID()
        params["timestamp"] = timestamp.toString()
        params["usertoken"] = MyApplication.userToken.toString()

        val service = RetrofitHelper.retrofit.create(API::class.java)
        service.getPSYProgram(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            timestamp.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<AnswerQuestionEntity> {
                override fun onComplete() {

                }

                // Registering here ties the request's lifetime to the ViewModel, because onCleared
                // disposes it.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: AnswerQuestionEntity) {
                    mView.getPSYProgramSuccess(t)
                }

                override fun onError(e: Throwable) {

                }

            })
    }

    fun submitAnswer(answer: String) {
        val timestamp = System.currentTimeMillis()
        val params = LinkedHashMap<String, String>()
        params["udid"] = MyApplication.getUDID()
        params["timestamp"] = timestamp.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        // The answer is form-encoded with the platform default charset before it is stored, and
        // that encoded text, not the raw answer, is what the request carries.
        params["answercontent"] = URLEncoder.encode(answer)

        val service = RetrofitHelper.retrofit.create(API::class.java)
        service.submitAnswer(
            MyApplication.userToken,
            params["answercontent"].getNotEmptyString(),
            params["udid"].getNotEmptyString(),
            timestamp.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<AnswerQuestionEntity> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: AnswerQuestionEntity) {
                    mView.submitAnswerSuccess(t)
                }

                override fun onError(e: Throwable) {

                }

            })
    }

    fun updateUserInfo(
        name: String,
        gender: Int,
        birthday: Long,
        headImageUrl: String,
        imgType: String,
        type: Int
    ) {
        val timestamp = System.currentTimeMillis()

        val params = LinkedHashMap<String, String>()
        params["udid"] = MyApplication.getUDID()
        params["usertoken"] = MyApplication.userToken
        params["timestamp"] = timestamp.toString()
        params["nickname"] = URLEncoder.encode(name)
        params["gender"] = gender.toString()
        // Birthday millis become a local-time yyyy-MM-dd string; for example 0 gives 1970-01-01 in
        // a UTC time zone, which URLEncoder leaves unchanged because digits and hyphens need no
        // escaping.
        params["birthday"] = URLEncoder.encode(getBirthday(birthday))
        // The file at headImageUrl is read fully into memory, Base64-encoded and then URL-encoded,
        // so any '+', '/' and '=' from the Base64 alphabet become percent escapes.
        params["headimagecontent"] = URLEncoder.encode(
            EncodeUtils.base64Encode2String(
                FileIOUtils.readFile2BytesByChannel(headImageUrl)
            )
        )
        params["headimageformat"] = imgType
        params["headimagetype"] = type.toString()
        params["signature"] = ""

        val service = RetrofitHelper.retrofit.create(API::class.java)
        // Unlike the other two requests, the whole map goes to addParamsOver, and its result is
        // the only argument to updateUserInfo.
        service.updateUserInfo(params.addParamsOver())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UserInfoEntity> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: UserInfoEntity) {
                    mView.updateUserInfoSuccess(t)
                }

                override fun onError(e: Throwable) {

                }

            })
    }

    /**
     * TimeUtils formats in the default time zone, so the same millis can yield a different date on
     * devices in other zones.
     */
    private fun getBirthday(time: Long): String {
        return TimeUtils.millis2String(time, "yyyy-MM-dd")
    }

}
