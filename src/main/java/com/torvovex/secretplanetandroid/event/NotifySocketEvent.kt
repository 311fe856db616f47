/*
 * Wraps a required notify flag, and unlike most of its siblings it has no default.
 */
package com.torvovex.secretplanetandroid.event

class NotifySocketEvent(var hasNotify: Boolean)
