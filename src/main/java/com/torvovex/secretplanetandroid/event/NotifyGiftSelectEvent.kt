/*
 * Holds a single index that defaults to zero when the caller omits it.
 */
package com.torvovex.secretplanetandroid.event

class NotifyGiftSelectEvent(var index: Int = 0)
