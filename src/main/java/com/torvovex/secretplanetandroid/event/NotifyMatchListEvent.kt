/*
 * Carries a single change flag that is false when no argument is passed.
 */
package com.torvovex.secretplanetandroid.event

class NotifyMatchListEvent(

    var hasChange: Boolean = false
)
