/*
 * Pairs a notify flag, which starts false, with a bottle id, which starts empty.
 */
package com.torvovex.secretplanetandroid.event

class NotifyDynamicStateDataEvent {

    var hasNotifyData = false

    var bottleId = ""
}
