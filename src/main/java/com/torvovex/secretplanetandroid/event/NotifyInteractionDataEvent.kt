/*
 * Takes no arguments, and its lone notify flag starts false and is set later.
 */
package com.torvovex.secretplanetandroid.event

class NotifyInteractionDataEvent {

    var hasNotifyData = false
}
