/*
 * Publishes a bottle post with text and up to six images and reports the server reply to an
 * IAddSayView. publishBottle fills a fixed set of form fields and encodes each chosen image. It
 * then passes the map through addParamsOver and sends it on an IO thread. The UserInfoEntity reply
 * reaches mView.publishBottleSuccess on the main thread. Subscriptions are tracked so onCleared
 * can dispose them.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FileIOUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.addParamsOver
import com.torvovex.secretplanetandroid.entity.UserInfoEntity
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IAddSayView
import com.torvovex.secretplanetandroid.util.RetrofitHelper
import com.luck.picture.lib.entity.LocalMedia
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder

class AddSayModel(private var mView:IAddSayView) : ViewModel(){
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    fun addDisposable(d:Disposable){
        disposables.add(d)
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    //发布瓶子（最多6张图片）
    fun publishBottle(text:String,lookType:Int,selectPic:ArrayList<LocalMedia>){
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.UDID
        params["planetid"] = 102.toString()
        params["bottletype"] = ""
        params["type"] = 1.toString()
        params["format"] = ""
        params["themeid"] = ""
        params["wishpickcount"] = ""
        params["anonymous"] = ""
        // The text is URL-encoded before it goes into the map; this one-argument overload uses the
        // platform default charset.
        var data = URLEncoder.encode(text)
        params["content"] = data
        params["othercansee"] = lookType.toString()
        // All six pic slots are always written. With two selected images, pic1 and pic2 get the
        // jpg format and data, and pic3 through pic6 get empty strings. Images past the sixth are
        // never read.
        for (i in 1..6){
            when{
                i<=selectPic.size -> {
                    params["pic${i}format"] = "jpg"
                    // Reads the file at compressPath rather than the original, turns its bytes
                    // into Base64 and URL-encodes that text.
                    data = URLEncoder.encode(EncodeUtils.base64Encode2String(FileIOUtils.readFile2BytesByChannel(selectPic[i-1].compressPath)))
                    params["pic${i}content"] = data
                }
                else ->{
                    params["pic${i}format"] = ""
                    params["pic${i}content"] = ""
                }

            }
        }

        RetrofitHelper.retrofit.create(API::class.java)
            .publishBottle(addParamsOver(params))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UserInfoEntity>{
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(response: UserInfoEntity) {
                    mView.publishBottleSuccess(response)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }

            })
    }
}
