package com.torvovex.secretplanetandroid.service

import android.view.View

/**
 * Mutable holder whose fields default to empty strings and zero, with privatetalkcheck starting
 * true.
 */
class SocketMessageEntity {
    var displayduration=0 //消息显示时长
    var fromusergender=0 //发送消息的用户性别
    //招呼的字段
    @Transient var view: View?=null //发招呼的view
    var viewHeight=0 //招呼的高
    var viewWidth=0 //招呼的宽
    var viewPosition=0 //招呼的位置

    var name="" //用户名字
    var usertoken="" //用户token
    var talkid="" //群聊id
    var fromuserid="" //发送消息的用户id
    var fromuserheadimageurl="" //发送消息的用户头像
    var id="" //消息id
    var username="" //发送消息的用户名字
    var content="" //消息内容
    var unreadcount="" //未读数量
    var privatetalkcheck=true
}
