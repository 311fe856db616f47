package com.torvovex.secretplanetandroid.event

/**
 * content is the AI reply text the user tapped.
 */
class NotifyAIReplyEvent(var content: String)
