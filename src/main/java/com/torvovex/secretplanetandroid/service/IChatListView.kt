/*
 * Callbacks for a chat list of matched group chats and private conversations, both loaded as
 * ChatListEntity with an Int type.
 */
package com.torvovex.secretplanetandroid.service

import android.widget.PopupWindow
import com.torvovex.secretplanetandroid.entity.ChatListEntity
import com.torvovex.secretplanetandroid.entity.DelMatchUserEntity
import com.torvovex.secretplanetandroid.entity.DelPrivateMessageEntity
import com.torvovex.secretplanetandroid.entity.PrivateChatEntity

/**
 * Removing a match also passes the row position and a PopupWindow, leaving the implementation to
 * act on that row and that window itself.
 */
interface IChatListView {

    /*获取配对群聊列表*/
    fun getMatchUserListSuccess(type: Int, entity: ChatListEntity)


    /*获取私信列表*/
    fun getPrivateTalkListSuccess(type: Int, entity: ChatListEntity)

    /*获取私聊历史*/
    fun getTalkHistorySuccess(entity: PrivateChatEntity)

    /*删除配对关系*/
    fun delMatchUserSuccess(entity: DelMatchUserEntity,position:Int,popupWindowHeader:PopupWindow)

    /*删除私聊*/
    fun delPrivateMessageSuccess(entity: DelPrivateMessageEntity)
}
