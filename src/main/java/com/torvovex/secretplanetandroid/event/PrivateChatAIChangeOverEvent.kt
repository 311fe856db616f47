/*
 * Holds a single change-over flag that defaults to false when it is omitted.
 */
package com.torvovex.secretplanetandroid.event

class PrivateChatAIChangeOverEvent(
    var hasChangeOver: Boolean = false
)
