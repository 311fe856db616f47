/*
 * Carries a single message-change flag that defaults to false unless it is passed.
 */
package com.torvovex.secretplanetandroid.event

class NotifyChatListDataEvent(

    var hasChangeMessage: Boolean = false
)
