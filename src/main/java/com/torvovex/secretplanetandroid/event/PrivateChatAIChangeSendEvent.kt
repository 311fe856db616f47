/*
 * Holds a click flag that defaults to false and can be reassigned later.
 */
package com.torvovex.secretplanetandroid.event

class PrivateChatAIChangeSendEvent(
    var hasClick: Boolean = false
)
