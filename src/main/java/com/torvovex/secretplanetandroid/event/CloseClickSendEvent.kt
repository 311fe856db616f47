/*
 * Holds one close flag that is false by default and can be changed after creation.
 */
package com.torvovex.secretplanetandroid.event

class CloseClickSendEvent(
    var hasClose: Boolean = false
)
