/*
 * Wraps a single mutable close flag that starts false when it is omitted.
 */
package com.torvovex.secretplanetandroid.event

class CloseClickRestoreEvent(
    var hasClose: Boolean = false
)
