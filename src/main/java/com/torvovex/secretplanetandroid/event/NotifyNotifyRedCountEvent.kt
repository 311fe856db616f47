package com.torvovex.secretplanetandroid.event

/**
 * Both fields start at false or zero and are set after construction.
 */
class NotifyNotifyRedCountEvent {

    // 未读数量有变化
    var hasChange = false

    // 未读消息数量
    var count = 0
}
