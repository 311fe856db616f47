/*
 * Builds the form for a new post from the typed text, a pick count and an anonymous flag, then
 * sends it through the shared Retrofit client's publishBottle call. The request runs on the io
 * scheduler, and its result comes back on the main thread to the view given in the constructor.
 * Each subscription is kept in a composite, so onCleared ends any request still running when the
 * ViewModel goes away. Both a reply and a failure reach the view through sendPlanetSuccess; a
 * failure is marked only by the error field.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.NO_ANSWER_ERROR
import com.torvovex.secretplanetandroid.addParamsOver
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.ISendPlanetView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder

class SendPlanetModel(private var mView: ISendPlanetView) : ViewModel() {

    /**
     * Made on first use; onCleared calls clear rather than dispose, so the composite stays usable
     * and later adds still count.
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

    fun sendPlanet(text: String, count: Int, anonymous: String) {

        val map: MutableMap<String, String> = mutableMapOf()
        map["udid"] = MyApplication.UDID
        map["planetid"] = "101"
        map["bottletype"] = ""
        map["type"] = "1"
        map["format"] = ""
        // The text is URL-encoded before it goes in the map, so a space becomes + and & becomes
        // %26.
        map["content"] = URLEncoder.encode(text)
        map["othercansee"] = "0"
        map["themeid"] = ""
        // The count is sent as decimal text, so 3 becomes "3".
        map["wishpickcount"] = "$count"
        map["anonymous"] = anonymous
        // 1 until 7 runs i from 1 to 6, so the twelve keys pic1format, pic1content through
        // pic6format, pic6content are all sent empty.
        for (i in 1 until 7) {
            map["pic" + i + "format"] = ""
            map["pic" + i + "content"] = ""
        }

        // The whole map goes through addParamsOver before publishBottle.
        RetrofitHelper.retrofit.create(API::class.java)
                .publishBottle(addParamsOver(map))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<UserInfoEntity> {
                    override fun onSubscribe(d: Disposable) {
                        // Registering the subscription here lets onCleared cancel it.
                        addDisposable(d)
                    }

                    override fun onNext(t: UserInfoEntity) {
                        mView.sendPlanetSuccess(t)
                    }

                    // With no answer the post is shown as failed, as for a refused one.
                    override fun onError(e: Throwable) {
                        mView.sendPlanetSuccess(UserInfoEntity().apply { error = NO_ANSWER_ERROR })
                    }

                    override fun onComplete() {
                    }
                })
    }

}
