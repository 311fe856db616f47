/*
 * Runs the phone sign-in requests for one view: asking the server to send an SMS code, logging in
 * with a phone and code, and loading the user's info. Each result goes back through
 * ISMSVerifyView. Every method builds a map of the fields it sends and passes that map to
 * getVerifyCode, whose result travels as the last request argument, so the map and the arguments
 * carry the same values. Requests run on the IO scheduler and call the view on the main thread.
 * Each subscription is added to one CompositeDisposable, which onCleared clears so that replies
 * arriving later are dropped.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.NO_ANSWER_ERROR
import com.torvovex.secretplanetandroid.entity.SMSVerifyEntity
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.entity.UserLoginEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.ISMSVerifyView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SMSVerifyModel(view: ISMSVerifyView) : ViewModel() {
    /**
     * The view every callback reports to; it is set at construction and held for the whole life of
     * this model.
     */
    private var mView:ISMSVerifyView = view;
    /**
     * Created on first use by addDisposable or onCleared; it holds the subscription of each
     * request started here.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * Called from every observer's onSubscribe, so that onCleared can cancel each request still in
     * flight.
     */
    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    override fun onCleared() {
        super.onCleared()
        // clear disposes every tracked subscription, so a request still running when the model is
        // cleared never calls mView afterwards; the container itself stays usable.
        disposables.clear()
    }

    // 獲取短信验证码
    fun getSMSVerifyCode(phone:String) {
        // The timestamp is read once and reused for the map, the request argument and the
        // getVerifyCode call, so all three carry the same value; reading the clock twice could
        // make them differ.
        val timeStamp = System.currentTimeMillis();
        // Mirrors the request's fields (udid, timestamp, mobile); changing a sent field without
        // changing it here changes what getVerifyCode is given.
        val inputMap: MutableMap<String, String> = mutableMapOf(
            "udid" to MyApplication.UDID,
            "timestamp" to timeStamp.toString(),
            "mobile" to phone
        );
        // udid is read back from the map through getNotEmptyString, not taken from MyApplication
        // directly; unlike getUserInfo, getVerifyCode here also receives the timestamp string, and
        // its result is lowercased.
        RetrofitHelper.retrofit.create(API::class.java)
            .getSMSVerifyCode(
                inputMap["udid"].getNotEmptyString(),
                phone,
                timeStamp.toString(),
                getVerifyCode(inputMap, timeStamp.toString()).lowercase()
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<SMSVerifyEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d);
                }

                // The reply is handed to the view unchecked, whatever its ret value; the view
                // decides whether the code was sent.
                override fun onNext(sayHelloEntity: SMSVerifyEntity) {
                    mView.getSMSVerifyCodeSuccess(sayHelloEntity);
                }

                // With no answer the request is shown as failed, as for a refused one.
                override fun onError(e: Throwable) {
                    // The Throwable is not passed on, so any failure, network or otherwise,
                    // reaches the view as the same NO_ANSWER_ERROR.
                    mView.getSMSVerifyCodeSuccess(SMSVerifyEntity().apply { ret = "fail"; error = NO_ANSWER_ERROR })
                }

                override fun onComplete() {

                }

            })
    }

    // 用戶登錄
    fun userLogin(phone:String, code:String) {
        // One timestamp is shared by the map, the request and getVerifyCode, as in
        // getSMSVerifyCode.
        val timeStamp = System.currentTimeMillis();
        // Login by phone: type is the constant mobile, and the passwd field carries the code given
        // by the caller.
        val type = "mobile";
        val passwd = code;
        val mobile = phone;

        // passwd is filled from code here while the request sends passwd; both hold the same
        // string, so the map and the request agree.
        val inputMap: MutableMap<String, String> = mutableMapOf(
            "udid" to MyApplication.UDID,
            "timestamp" to timeStamp.toString(),
            "mobile" to mobile,
            "type" to type,
            "passwd" to code
        );
        // Arguments go in the order udid, type, passwd, mobile, timestamp, verify value; the
        // verify value is lowercased, as in the SMS request.
        RetrofitHelper.retrofit.create(API::class.java)
            .userLogin(
                inputMap["udid"].getNotEmptyString(),
                type,
                passwd,
                mobile,
                timeStamp.toString(),
                getVerifyCode(inputMap, timeStamp.toString()).lowercase()
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UserLoginEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d);
                }

                override fun onNext(userLoginEntity: UserLoginEntity) {
                    mView.userLoginSuccess(userLoginEntity);
                }

                // With no answer the login is shown as failed, as for a refused one.
                override fun onError(e: Throwable) {
                    // Unlike the SMS error path, no ret field is set here; only error carries
                    // NO_ANSWER_ERROR.
                    mView.userLoginSuccess(UserLoginEntity().apply { error = NO_ANSWER_ERROR })
                }

                override fun onComplete() {

                }

            })
    }

    // 獲取用戶信息
    fun getUserInfo() {
        // The token is read from MyApplication.userToken; it goes into the map through toString
        // and into the request unchanged.
        val timeStamp = System.currentTimeMillis();
        // userid is the literal 0 both here and in the request argument below.
        val inputMap: MutableMap<String, String> = mutableMapOf(
            "udid" to MyApplication.UDID,
            "timestamp" to timeStamp.toString(),
            "usertoken" to MyApplication.userToken.toString(),
            "userid" to "0"
        );
        // getVerifyCode receives only the map here, with no timestamp argument and no lowercasing,
        // unlike the two calls above.
        RetrofitHelper.retrofit.create(API::class.java)
            .getUserInfo(
                MyApplication.userToken,
                inputMap["udid"].getNotEmptyString(),
                "0",
                timeStamp.toString(),
                getVerifyCode(inputMap)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UserInfoEntity> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d);
                }

                override fun onNext(userInfoEntity: UserInfoEntity) {
                    mView.getUserInfoSuccess(userInfoEntity);
                }

                // A failed request is not reported, so the view receives no callback at all.
                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }

            })
    }
}
