/*
 * Holds a message-change flag and two unread counters, which start as false and zero.
 */
package com.torvovex.secretplanetandroid.event

class NotifyMainRedDotEvent {

    var hasChangeMessage = false

    var unReadMessageCount = 0

    var driftbottleunreadcount = 0
}
