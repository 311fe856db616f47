/*
 * Carries a single change flag that is false when the constructor omits it.
 */
package com.torvovex.secretplanetandroid.event

class NotifyChatHistoryEvent(

    var hasChange: Boolean = false
)
