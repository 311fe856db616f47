/*
 * Takes no constructor arguments, and its single notify flag starts false and is set afterward.
 */
package com.torvovex.secretplanetandroid.event

class NotifyFollowDataEvent {

    var hasNotifyData = false
}
