package com.torvovex.secretplanetandroid.entity

/**
 * Only a ret string is carried, and it is empty until set.
 */
class ClearPrivateChatHistoryEntity {
    var ret: String = ""
}
