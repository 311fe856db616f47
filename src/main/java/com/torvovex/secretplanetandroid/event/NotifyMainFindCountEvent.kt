/*
 * Holds two integer counts that both start at zero and are assigned after construction.
 */
package com.torvovex.secretplanetandroid.event

class NotifyMainFindCountEvent {

    // 有新的匹配缘分数据
    var findCount = 0

    // 新的金币数量
    var findCoinCount = 0
}
