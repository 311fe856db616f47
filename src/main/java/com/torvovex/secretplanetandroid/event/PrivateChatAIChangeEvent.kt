/*
 * Carries an AI style id string that is empty unless it is supplied at construction.
 */
package com.torvovex.secretplanetandroid.event

class PrivateChatAIChangeEvent(
    var aiStyleId: String = ""
)
