/*
 * Holds one chat message, or a response whose contentlist nests further PrivateChatEntity
 * messages. Fields from direction down are for building and showing messages locally. With its
 * defaults, a fresh instance looks like a received text message that was sent successfully:
 * direction 1, type 1, itemType 1 and sendType 0.
 */
package com.torvovex.secretplanetandroid.entity

import java.util.ArrayList

class PrivateChatEntity  {
    var ret: String = ""
    var error: String = ""

    // ListViewType = 1 contentlist 字段
    var contentlist: ArrayList<PrivateChatEntity>? = null

    // --------------------分隔线下面是文本，AI换一组，表情，礼物，语音的接口返回该实体的字段-----------------------
    // 丢瓶人昵称
    var dropusernickname: String = ""
    // 捡瓶人昵称
    var pickusernickname: String = ""
    var talkid: String = ""
    // 文本，语音，表情，礼物需要
    var contentid: String = System.currentTimeMillis().toString()
    // 文本消息内容，发送文本时仅作临时缓存使用
    var content: String = ""
    // 阅后即焚的标识（0为非阅后即焚，1为阅后即焚）
    var imageburnflag: String = ""
    // 聊天图片的类型（0为系统图片，1为用户自己上传的图片）
    var imagetype: String = "1"
    // 聊天图片的地址（除了发送过程中图片保存在手机本地，其他情况统一取此地址）
    var imageurl: String = ""
    // 语音url从接口返回之后就添加上前缀，不需要再处理了。语音消息的链接地址
    var voiceurl: String = ""
    // 语音消息的长度
    var voicelength: String = ""
    // 仅语音类型，为了避免重复点击或者点到其他消息的时候不动画或者动画错乱的问题
    var startAnimator: Boolean = false
    // 发送消息成功之后点击该语音消息的时候，先去查询该路径是否还有语音文件，有就播放，没有就走网络
    var localVoiceUrl: String = ""
    // 礼物接收者获得的礼物ID
    var giftid: String = ""
    // 礼物名称
    var giftname: String = ""
    // 礼物非静音状态图标
    var giftpic1url: String = ""
    // 礼物静音状态图标
    var giftpic2url: String = ""
    // 礼物展示类型，0是小动画，1是大动画
    var displaytype: String = ""
    // 表情ID
    var expressionid: String = ""
    // 表情名字
    var expressionname: String = ""
    // 表情url地址
    var expressionurl: String = ""
    // 文本、语音、表情、礼物发送失败，带重新发送按钮进行显示，此字段本地变量，不用进行服务器接收
    var sendError: String = ""
    // 0: 成功 1：失败 2：发送中, 接收消息不涉及该类型，统统传0就行
    var sendType: Int = 0
    // -------------------分隔下面是用于本地发送与接收消息时使用的元素---------------------------
    // 消息方向（1是接收，2是发送）
    var direction: Int = 1
    /**
     * Also defaults to the construction time in milliseconds, but it is read separately from
     * contentid, so the two values can differ by a millisecond.
     */
    var createtime: String = System.currentTimeMillis().toString()
    // 文本消息接口返回与本地模拟消息时需要该字段
    var type: Int = 1// 接收是 1
    // 本地显示样式，因消息类型较多，用于展示时区分
    var itemType: Int = 1// 接收是 1
}
