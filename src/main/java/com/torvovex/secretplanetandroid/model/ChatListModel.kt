/*
 * Sends signed requests for private chat and hands each decoded result to the IChatListView given
 * at construction. The requests fetch the conversation list, matched users and one conversation's
 * history, and delete a conversation or a matched user. Each method builds an insertion-ordered
 * map of udid, timestamp, user token and its own ids, and passes it to getVerifyCode. It also
 * sends the same values as separate API arguments. Requests run on the IO scheduler and deliver on
 * the Android main thread. Each subscription is added to a lazily created CompositeDisposable,
 * which onCleared empties.
 */
package com.torvovex.secretplanetandroid.model

import android.widget.PopupWindow

import androidx.lifecycle.ViewModel

import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.ChatListEntity
import com.torvovex.secretplanetandroid.entity.DelMatchUserEntity
import com.torvovex.secretplanetandroid.entity.DelPrivateMessageEntity
import com.torvovex.secretplanetandroid.entity.PrivateChatEntity
import com.torvovex.secretplanetandroid.getNotEmptyString
import com.torvovex.secretplanetandroid.getVerifyCode
import com.torvovex.secretplanetandroid.service.API
import com.torvovex.secretplanetandroid.service.IChatListView
import com.torvovex.secretplanetandroid.util.RetrofitHelper

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.LinkedHashMap

/**
 * Holds the view reference for the ViewModel's lifetime; results reach it only through onNext on
 * the main thread.
 */
class ChatListModel(view: IChatListView) : ViewModel() {
    private var mView = view
    /**
     * Allocated the first time a request subscribes and shared by every method below.
     */
    private val disposables: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    fun addDisposable(d: Disposable) {
        disposables.add(d)
    }

    /**
     * Disposing here stops any request still running, so no callback reaches mView after the
     * ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    /**
     * Private conversation list
     *
     */
    fun getPrivateTalkList(type: Int) {
        // type goes neither into the signed map nor into the request; it only returns with the
        // result to getPrivateTalkListSuccess.
        val temp = System.currentTimeMillis()

        // Insertion order matters: getVerifyCode iterates these keys in the order they are put.
        val treeMaps = LinkedHashMap<String, String>()
        treeMaps["udid"] = MyApplication.UDID
        treeMaps["timestamp"] = temp.toString()
        treeMaps["usertoken"] = MyApplication.userToken.toString()

        RetrofitHelper.retrofit.create(API::class.java).getPrivateTalkList(
                MyApplication.userToken,
                getNotEmptyString(treeMaps["udid"]),
                temp.toString(),
                getVerifyCode(treeMaps)
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ChatListEntity> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: ChatListEntity) {
                        mView.getPrivateTalkListSuccess(type, t)
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                    }
                })
    }

    /**
     * To get matching user information
     *
     */
    fun getMatchUserList(type: Int, lastId: String = "") {
        // lastId defaults to empty and is signed under lastmatchuserid; toString on a String
        // returns the same text.
        val temp = System.currentTimeMillis()

        val treeMaps = LinkedHashMap<String, String>()
        treeMaps["udid"] = MyApplication.UDID
        treeMaps["timestamp"] = temp.toString()
        treeMaps["usertoken"] = MyApplication.userToken.toString()
        treeMaps["lastmatchuserid"] = lastId.toString()

        // The arguments here put lastId before the timestamp, unlike the map, but getVerifyCode
        // only sees the map's order.
        RetrofitHelper.retrofit.create(API::class.java).getMatchUserList(
                MyApplication.userToken,
                getNotEmptyString(treeMaps["udid"]),
                lastId.toString(),
                temp.toString(),
                getVerifyCode(treeMaps)
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ChatListEntity> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: ChatListEntity) {
                        mView.getMatchUserListSuccess(type, t)
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                    }
                })
    }

    /**
     * Delete private chat
     */
    fun delMessage(talkId: String) {
        val temp = System.currentTimeMillis()

        val treeMaps = LinkedHashMap<String, String>()
        treeMaps["udid"] = MyApplication.UDID
        treeMaps["timestamp"] = temp.toString()
        treeMaps["usertoken"] = MyApplication.userToken.toString()
        // The same talkId is signed as talkid and sent as an argument, so the two always match.
        treeMaps["talkid"] = talkId.toString()

        RetrofitHelper.retrofit.create(API::class.java).delPrivateMessage(
                MyApplication.userToken,
                getNotEmptyString(treeMaps["udid"]),
                talkId.toString(),
                temp.toString(),
                getVerifyCode(treeMaps)
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DelPrivateMessageEntity> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: DelPrivateMessageEntity) {
                        mView.delPrivateMessageSuccess(t)
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                    }
                })
    }

    /**
     * To get a private chat history
     */
    fun getTalkHistory(talkId: String, toUserId: String, lastContentId: String) {
        // All three ids are signed and sent, and lastContentId has no default, so every caller
        // must pass a value.
        val temp = System.currentTimeMillis()

        val treeMaps = LinkedHashMap<String, String>()
        treeMaps["udid"] = MyApplication.UDID
        treeMaps["timestamp"] = temp.toString()
        treeMaps["usertoken"] = MyApplication.userToken.toString()
        treeMaps["talkid"] = talkId
        treeMaps["touserid"] = toUserId
        treeMaps["lastcontentid"] = lastContentId

        // A single timestamp value feeds both the map and this argument, so the signed and sent
        // times agree.
        RetrofitHelper.retrofit.create(API::class.java).getTalkHistory(
                MyApplication.userToken,
                getNotEmptyString(treeMaps["udid"]),
                talkId,
                toUserId,
                lastContentId,
                temp.toString(),
                getVerifyCode(treeMaps)
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<PrivateChatEntity> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: PrivateChatEntity) {
                        // History results come back with no caller tag, unlike the two list calls.
                        mView.getTalkHistorySuccess(t)
                    }

                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                    }
                })
    }

    /**
     * Delete the matching user
     *
     */
    fun delMatchUser(userid: String, position: Int, popupWindowHeader: PopupWindow) {
        // position and popupWindowHeader are never sent; the Observer holds them until the reply
        // and then hands them to the view, so the popup stays referenced until the request ends or
        // is disposed.
        val temp = System.currentTimeMillis()

        val treeMaps = LinkedHashMap<String, String>()
        treeMaps["udid"] = MyApplication.UDID
        treeMaps["timestamp"] = temp.toString()
        treeMaps["usertoken"] = MyApplication.userToken.toString()
        // Only matchuserid is added beyond the shared fields, and the same userid is sent as the
        // argument.
        treeMaps["matchuserid"] = userid

        RetrofitHelper.retrofit.create(API::class.java).delMatchUser(
                MyApplication.userToken,
                getNotEmptyString(treeMaps["udid"]),
                userid,
                temp.toString(),
                getVerifyCode(treeMaps)
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DelMatchUserEntity> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: DelMatchUserEntity) {
                        // The view gets the server result together with the row position and popup
                        // that the caller supplied.
                        mView.delMatchUserSuccess(t, position, popupWindowHeader)
                    }

                    override fun onComplete() {
                    }

                    // No view method runs on failure, so the position and popup are not handed
                    // back for a failed delete.
                    override fun onError(e: Throwable) {
                    }
                })
    }
}
