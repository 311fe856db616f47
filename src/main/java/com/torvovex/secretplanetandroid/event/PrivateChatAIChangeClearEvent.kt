/*
 * Carries one click flag that defaults to false and stays mutable after construction.
 */
package com.torvovex.secretplanetandroid.event

class PrivateChatAIChangeClearEvent(
    var hasClick: Boolean = false
)
