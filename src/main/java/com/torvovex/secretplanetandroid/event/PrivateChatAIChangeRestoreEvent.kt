/*
 * Carries one mutable click flag that starts false unless it is passed in.
 */
package com.torvovex.secretplanetandroid.event

class PrivateChatAIChangeRestoreEvent(
    var hasClick: Boolean = false
)
