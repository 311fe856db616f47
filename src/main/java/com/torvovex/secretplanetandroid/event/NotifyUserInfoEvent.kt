/*
 * Takes no constructor arguments, and its single notify flag starts false until assigned.
 */
package com.torvovex.secretplanetandroid.event

class NotifyUserInfoEvent {

    var hasNotifyData = false
}
