/*
 * Has an empty constructor and one notify flag that begins false.
 */
package com.torvovex.secretplanetandroid.event

class NotifyLikeDataEvent {

    var hasNotifyData = false
}
