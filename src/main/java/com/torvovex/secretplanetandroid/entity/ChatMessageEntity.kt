package com.torvovex.secretplanetandroid.entity

class ChatMessageEntity {
    var ret: String = ""
    var unreadcount: String = "" // 未读消息总数
    var privatetalkunreadcount: String = "" // 私聊未读消息总数
    /**
     * Like the other counts, this is a string that stays empty until set.
     */
    var discussunreadcount: String = ""
    var driftbottleunreadcount: String = "" // 漂流瓶未读消息总数
    var messageunreadcount: String = "" // 未读消息数
}
