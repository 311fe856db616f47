/*
 * Builds signed chat, gift, payment and expression requests for one private conversation and hands
 * each parsed reply to the IPrivateChatView given at construction. Every request method follows
 * the same path: capture one timestamp, fill a LinkedHashMap with the request values, derive a
 * verify code from that map or pass the whole map through addParamsOver, then subscribe. The
 * network call runs on the io scheduler, and the reply is delivered on the Android main thread to
 * a matching view callback. Each subscription's Disposable goes into a shared CompositeDisposable
 * that onCleared empties, so replies still pending when the ViewModel is cleared reach no
 * callback. Only the four message-sending methods report failures to the view, as an entity marked
 * with NO_ANSWER_ERROR.
 */
package com.torvovex.secretplanetandroid.model

import androidx.lifecycle.ViewModel

import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FileIOUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.NO_ANSWER_ERROR
import com.torvovex.secretplanetandroid.addParamsOver
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.entity.CheckCallPhoneEntity
import com.torvovex.secretplanetandroid.entity.DelPrivateMessageEntity
import com.torvovex.secretplanetandroid.entity.FaceEntity
import com.torvovex.secretplanetandroid.entity.FindSuccessEntity
import com.torvovex.secretplanetandroid.entity.HasPrivateTalkEntity
import com.torvovex.secretplanetandroid.entity.PayDuckCoinEntity
import com.torvovex.secretplanetandroid.entity.PayResultEntity
import com.torvovex.secretplanetandroid.entity.PrivateChatAIReplyEntity
import com.torvovex.secretplanetandroid.entity.PrivateChatEntity
import com.torvovex.secretplanetandroid.entity.RechargeMoneyEntity
import com.torvovex.secretplanetandroid.fragment.BuyVIPDialogFragment
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IPrivateChatView
import com.torvovex.secretplanetandroid.util.RetrofitHelper

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.URLEncoder

/**
 * The view is the only consumer of results, so every onNext forwards to one of its methods and
 * nothing is cached in this class.
 */
class PrivateChatModel(private var mView: IPrivateChatView) : ViewModel() {

    /**
     * This is created on first use, when the first request subscribes, and it is shared by every
     * request this instance starts.
     */
    private val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * This is called from each observer's onSubscribe, before the request emits, so even a request
     * still in flight can be cancelled by onCleared.
     */
    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    /**
     * clear disposes every pending subscription but leaves the container usable. A request started
     * afterwards is still added and still runs.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * The reply goes to getMatchInfoSuccess. A failure ends in the empty onError, so the view gets
     * no call at all.
     */
    fun getMatchInfo(id: String) {
        // The timestamp is read once, so the map entry and the argument sent carry the same value.
        // Two separate currentTimeMillis calls could differ by a millisecond.
        val timestamp = System.currentTimeMillis()
        // A LinkedHashMap iterates in insertion order, so whatever reads the map sees the keys in
        // the order they are written below. Reordering these lines changes that order.
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.UDID
        params["timestamp"] = timestamp.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        params["matchuserid"] = id
        // getVerifyCode sees only the map, while the values are also passed as separate arguments.
        // They agree only because each one is written twice from the same variable.
        RetrofitHelper.getRetrofit().create(API::class.java).getMatchInfo(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            id,
            timestamp.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<FindSuccessEntity> {
                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onError(e: Throwable) {}

                override fun onNext(t: FindSuccessEntity) {
                    mView.getMatchInfoSuccess(t)
                }

            })
    }

    /**
     * This sends a text message, or an image message when imageUrl is non-empty. Success and
     * failure both arrive at privateTalkSuccess, which the gift, voice and expression senders also
     * use.
     */
    fun privateTalk(
        planetId: Int,
        talkId: String,
        toUserId: String,
        content: String,
        checkFlag: Int = 0,
        imageUrl: String = "",
        imageFormat: String = "",
    ) {
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.UDID
        params["planetid"] = planetId.toString()
        params["talkid"] = talkId
        params["touserid"] = toUserId
        // The single-argument URLEncoder.encode uses the platform default charset and form
        // encoding, so "hi there & you" becomes "hi+there+%26+you".
        params["content"] = URLEncoder.encode(content)
        params["checkflag"] = checkFlag.toString()
        params["isai"] = "0"
        // The type follows imageUrl alone, not imageFormat. With imageUrl "" the type is "1" and
        // imagecontent stays "". With "/x.jpg" the type is "3" and the file bytes are attached.
        params["type"] = if (imageUrl.isEmpty()) "1" else "3"
        params["imagetype"] = "1"
        params["imageformat"] = imageFormat
        // The file is read and Base64-encoded on the caller's thread while the map is built,
        // before the request reaches the io scheduler. URL encoding then turns Base64 "+", "/" and
        // "=" into %2B, %2F and %3D.
        params["imagecontent"] =
            if (imageUrl.isEmpty()) "" else URLEncoder.encode(EncodeUtils.base64Encode2String(FileIOUtils.readFile2BytesByChannel(imageUrl)))
        params["voiceformat"] = ""
        params["voicecontent"] = ""
        // Unlike the methods that call getVerifyCode, this one puts no timestamp or usertoken into
        // the map. The whole map is passed through addParamsOver and sent as the request.
        RetrofitHelper.getRetrofit().create(API::class.java).privateTalk(params.addParamsOver())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<PrivateChatEntity> {
                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                // With no answer the message is shown as failed, as for a refused one.
                override fun onError(e: Throwable) {
                    mView.privateTalkSuccess(PrivateChatEntity().apply { error = NO_ANSWER_ERROR })
                }

                override fun onNext(t: PrivateChatEntity) {
                    mView.privateTalkSuccess(t)
                }

            })
    }

    /**
     * lastContentId is forwarded unchanged as both a map entry and an argument. The parsed history
     * goes to getTalkHistorySuccess.
     */
    fun getTalkHistory(talkId: String, toUserId: String, lastContentId: String) {
        val timestamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.UDID
        params["timestamp"] = timestamp.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        params["talkid"] = talkId
        params["touserid"] = toUserId
        params["lastcontentid"] = lastContentId
        RetrofitHelper.getRetrofit().create(API::class.java).getTalkHistory(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            talkId,
            toUserId,
            lastContentId,
            timestamp.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<PrivateChatEntity> {
                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onError(e: Throwable) {}

                override fun onNext(t: PrivateChatEntity) {
                    mView.getTalkHistorySuccess(t)
                }

            })
    }

    /**
     * This posts to the same endpoint as privateTalk with the text and image fields emptied. Only
     * the voice fields carry data, and the format is always "m4a" whatever the file holds.
     */
    fun privateTalkVoice(
        planetId: Int,
        talkId: String,
        toUserId: String,
        voiceUrl: String,
    ) {
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.UDID
        params["planetid"] = planetId.toString()
        params["talkid"] = talkId
        params["touserid"] = toUserId
        params["content"] = ""
        params["checkflag"] = "0"
        params["isai"] = "0"
        params["type"] = "2"
        params["imagetype"] = "1"
        params["imageformat"] = ""
        params["imagecontent"] = ""
        params["voiceformat"] = "m4a"
        // As with images, the whole file at voiceUrl is read into memory on the calling thread,
        // then Base64- and URL-encoded into a single string field.
        params["voicecontent"] =
            URLEncoder.encode(EncodeUtils.base64Encode2String(FileIOUtils.readFile2BytesByChannel(voiceUrl)))
        RetrofitHelper.getRetrofit().create(API::class.java).privateTalk(params.addParamsOver())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<PrivateChatEntity> {
                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                // With no answer the message is shown as failed, as for a refused one.
                override fun onError(e: Throwable) {
                    mView.privateTalkSuccess(PrivateChatEntity().apply { error = NO_ANSWER_ERROR })
                }

                override fun onNext(t: PrivateChatEntity) {
                    mView.privateTalkSuccess(t)
                }

            })
    }

    /**
     * position is never sent. It is carried in the closure and handed back with the reply, so the
     * view can tell which row the answer belongs to.
     */
    fun deleteMessageContent(contentId: String, position: Int) {
        val timestamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.UDID
        params["timestamp"] = timestamp.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        params["contentid"] = contentId
        RetrofitHelper.getRetrofit().create(API::class.java).deleteMessageContent(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            contentId,
            timestamp.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DelPrivateMessageEntity> {
                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onError(e: Throwable) {}

                override fun onNext(t: DelPrivateMessageEntity) {
                    mView.deleteMessageContentSuccess(t, position)
                }

            })
    }

    /**
     * The reply goes to hasPrivateTalkSuccess.
     */
    fun hasPrivateTalk(userId: String) {
        val timestamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.UDID
        params["timestamp"] = timestamp.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        params["touserid"] = userId
        // "102" is written here and again as the second argument below. A change to one must be
        // made to the other, or the verify code is computed over a value that is not sent.
        params["planetid"] = "102"
        RetrofitHelper.getRetrofit().create(API::class.java).hasPrivateTalk(
            userId,
            "102",
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            timestamp.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<HasPrivateTalkEntity> {
                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                // This is the only request whose failure is logged. Like the other non-send
                // requests, it still gives the view no callback.
                override fun onError(e: Throwable) {
                    println(e.printStackTrace())
                }

                override fun onNext(t: HasPrivateTalkEntity) {
                    mView.hasPrivateTalkSuccess(t)
                }

            })
    }

    /**
     * giftType is turned into a string in both the map and the argument list, so the code and the
     * sent value match. The result flows into privateTalkSuccess like an ordinary message.
     */
    fun privateTalkGift(
        userId: String,
        giftType: Int,
        giftId: String,
    ) {
        val timestamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.UDID
        params["timestamp"] = timestamp.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        params["touserid"] = userId
        params["gifttype"] = giftType.toString()
        params["giftid"] = giftId
        RetrofitHelper.getRetrofit().create(API::class.java).privateTalkGift(
            userId,
            giftType.toString(),
            giftId,
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            timestamp.toString(),
            params.getVerifyCode()
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<PrivateChatEntity> {
                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                // With no answer the message is shown as failed, as for a refused one.
                override fun onError(e: Throwable) {
                    mView.privateTalkSuccess(PrivateChatEntity().apply { error = NO_ANSWER_ERROR })
                }

                override fun onNext(t: PrivateChatEntity) {
                    mView.privateTalkSuccess(t)
                }

            })
    }

    /**
     * A single local type value feeds both the map and the last argument. That keeps the signed
     * value and the sent value the same by construction.
     */
    fun getPayInfoList() {
        val timestamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = LinkedHashMap()
        val type = "vip"
        params["udid"] = MyApplication.UDID
        params["timestamp"] = timestamp.toString()
        params["type"] = type
        params["usertoken"] = MyApplication.userToken.toString()
        RetrofitHelper.getRetrofit().create(API::class.java).getPayInfoList(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            timestamp.toString(),
            params.getVerifyCode(),
            type,
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<RechargeMoneyEntity> {
                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onError(e: Throwable) {}

                override fun onNext(t: RechargeMoneyEntity) {
                    mView.getPayInfoListSuccess(t)
                }
            })
    }

    /**
     * dialogFragment and payType are not used in the request beyond the type field. They are held
     * by the observer and passed back to buyVIPSuccess with the reply.
     */
    fun buyVIP(payType: String, payId: String, dialogFragment: BuyVIPDialogFragment) {
        val timestamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.UDID
        params["timestamp"] = timestamp.toString()
        params["type"] = payType.toString()
        // The empty transaction id appears both here and as the last argument, so the signed map
        // and the call agree.
        params["transactionid"] = ""
        params["feeid"] = payId.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        RetrofitHelper.getRetrofit().create(API::class.java).buyVIP(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            timestamp.toString(),
            params.getVerifyCode(),
            payType.toString(),
            payId.toString(),
            ""
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<PayDuckCoinEntity> {
                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onError(e: Throwable) {}

                override fun onNext(t: PayDuckCoinEntity) {
                    mView.buyVIPSuccess(t, dialogFragment, payType)
                }
            })
    }

    /**
     * orderId goes into the map under outtradeno and is the first argument of the call. The result
     * goes to getPayResultSuccess, with no retry or polling here.
     */
    fun getPayResult(orderId: String) {
        val timestamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.UDID
        params["timestamp"] = timestamp.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        params["outtradeno"] = orderId
        RetrofitHelper.getRetrofit().create(API::class.java).getPayResult(
            orderId,
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            timestamp.toString(),
            params.getVerifyCode()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<PayResultEntity> {
                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onError(e: Throwable) {}

                override fun onNext(t: PayResultEntity) {
                    mView.getPayResultSuccess(t)
                }

            })
    }

    /**
     * This asks the AI reply endpoint to rework the user's draft. The type entry selects that
     * mode, and aiStyleId and talkId are passed as given. The reply reaches the view's
     * getChangeAIText.
     */
    fun getChangeAIText(
        text: String,
        aiStyleId: String,
        talkId: String,
        userId: String,
    ) {
        val timestamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.UDID
        params["timestamp"] = timestamp.toString()
        params["usertoken"] = MyApplication.userToken.toString()
        params["talkid"] = talkId.toString()
        params["type"] = "aimodify"
        params["touserid"] = userId.toString()
        // As with chat content, the draft is form-encoded with the platform default charset before
        // it enters the map.
        params["usercontent"] = URLEncoder.encode(text).toString()
        params["aistyleid"] = aiStyleId.toString()
        RetrofitHelper.getRetrofit().create(API::class.java).getAIReplyTalkList(params.addParamsOver())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<PrivateChatAIReplyEntity> {
                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onError(e: Throwable) {}

                override fun onNext(t: PrivateChatAIReplyEntity) {
                    mView.getChangeAIText(t)
                }

            })
    }

    /**
     * This sends an expression by id to mUserId. Success and failure take the same
     * privateTalkSuccess path as text messages, so the view handles all sent items alike.
     */
    fun privateTalkFace(mUserId: String, id: String) {
        val timestamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.UDID
        params["touserid"] = mUserId
        params["expressionid"] = id
        // Here userToken is stored without toString, unlike earlier methods. The map type requires
        // a non-null String either way.
        params["usertoken"] = MyApplication.userToken
        params["timestamp"] = timestamp.toString()
        RetrofitHelper.getRetrofit().create(API::class.java).privateTalkFace(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            timestamp.toString(),
            params.getVerifyCode(),
            mUserId,
            id,
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<PrivateChatEntity> {
                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                // With no answer the message is shown as failed, as for a refused one.
                override fun onError(e: Throwable) {
                    mView.privateTalkSuccess(PrivateChatEntity().apply { error = NO_ANSWER_ERROR })
                }

                override fun onNext(t: PrivateChatEntity) {
                    mView.privateTalkSuccess(t)
                }

            })
    }

    /**
     * The expression id is both signed in the map and passed as the last argument. The FaceEntity
     * reply goes to collectExpressionSuccess, and a failure gives no callback.
     */
    fun collectExpression(id: String) {
        val timestamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.UDID
        params["expressionid"] = id
        params["usertoken"] = MyApplication.userToken
        params["timestamp"] = timestamp.toString()
        RetrofitHelper.getRetrofit().create(API::class.java).collectExpression(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            timestamp.toString(),
            params.getVerifyCode(),
            id,
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<FaceEntity> {
                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onError(e: Throwable) {}

                override fun onNext(t: FaceEntity) {
                    mView.collectExpressionSuccess(t)
                }

            })
    }

    /**
     * The target user id is signed and passed alongside the common fields. The
     * CheckCallPhoneEntity reply goes unchanged to checkCallPhoneSuccess, and a failure is dropped
     * in onError.
     */
    fun checkCallPhone(userId: String) {
        val timestamp = System.currentTimeMillis()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["udid"] = MyApplication.UDID
        params["touserid"] = userId
        params["usertoken"] = MyApplication.userToken
        params["timestamp"] = timestamp.toString()
        RetrofitHelper.getRetrofit().create(API::class.java).checkCallPhone(
            MyApplication.userToken,
            params["udid"].getNotEmptyString(),
            timestamp.toString(),
            params.getVerifyCode(),
            userId,
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<CheckCallPhoneEntity> {
                override fun onComplete() {}

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onError(e: Throwable) {}

                override fun onNext(t: CheckCallPhoneEntity) {
                    mView.checkCallPhoneSuccess(t)
                }

            })
    }
}
