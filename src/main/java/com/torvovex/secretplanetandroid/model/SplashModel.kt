/*
 * Runs two start-up requests for the splash screen: getConfig sends device and app details, and
 * checkVersion asks about the app version for the current user. Both use the shared Retrofit
 * client, run on the io scheduler and deliver on the main thread to the view given in the
 * constructor. Each subscription goes into one lazily made composite that onCleared clears. The
 * two methods share no state except that composite, so they can be called in either order.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.addConfigParamsOver
import com.torvovex.secretplanetandroid.entity.AboutAppEntity
import com.torvovex.secretplanetandroid.entity.SplashEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.ISplashView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SplashModel(private var mView: ISplashView) : ViewModel() {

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

    fun getConfig(model: String?, appVersionName: String) {

        val map: MutableMap<String, String> = mutableMapOf()

        // model is nullable here, and getNotEmptyString is called on it directly.
        map["device"] = model.getNotEmptyString()
        // With a width of 1080 and a height of 1920, this gives "1080 x 1920", with a space on
        // each side of the x.
        map["screen"] = ScreenUtils.getScreenWidth().toString() + " x " + ScreenUtils.getScreenHeight()
        map["pt"] = ""
        map["appid"] = "com.torvovex.secretplanetandroid"
        // getProperty can return null, and Kotlin's toString on null gives the text "null", which
        // is then sent.
        map["osversion"] = System.getProperty("os.version").toString()
        map["appversion"] = appVersionName
        map["pushtoken"] = ""
        map["alideviceid"] = MyApplication.mDeviceId
        // The version code from AppUtils is sent as decimal text.
        map["buildno"] = AppUtils.getAppVersionCode().toString()

        // This map goes through addConfigParamsOver, a different helper from the addParamsOver
        // used for posts.
        RetrofitHelper.retrofit.create(API::class.java)
                .getConfig(addConfigParamsOver(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<SplashEntity> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: SplashEntity) {
                        // The config is passed to the view unchanged.
                        mView.getConfigSuccess(t)
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
    }

    fun checkVersion() {

        // The same timestamp goes into the map and into the call, so the verify code covers the
        // time that is sent.
        val timestamp = System.currentTimeMillis()

        val maps: MutableMap<String, String> = mutableMapOf()
        maps["udid"] = MyApplication.UDID
        maps["timestamp"] = timestamp.toString()
        maps["usertoken"] = MyApplication.userToken.toString()

        // Unlike outLogin, getVerifyCode gets only the map and its result is not lowercased. The
        // token argument is read again from MyApplication, not from the map.
        RetrofitHelper.retrofit.create(API::class.java)
                .checkVersion(MyApplication.userToken,
                        maps["udid"].getNotEmptyString(),
                        timestamp.toString(),
                        getVerifyCode(maps))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<AboutAppEntity> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: AboutAppEntity) {
                        // Version information is handed to the view as received.
                        mView.checkVersionSuccess(t)
                    }

                    // With no answer start-up goes on, as when no newer version is known.
                    override fun onError(e: Throwable) {
                        mView.checkVersionSuccess(AboutAppEntity())
                    }

                    override fun onComplete() {
                    }
                })
    }
}
