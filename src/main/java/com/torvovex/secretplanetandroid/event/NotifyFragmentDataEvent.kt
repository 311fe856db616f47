/*
 * Has an empty constructor, so its notify flag starts false and is assigned after creation.
 */
package com.torvovex.secretplanetandroid.event

class NotifyFragmentDataEvent {

    var hasNotifyData = false
}
