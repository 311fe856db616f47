/*
 * Carries one mutable close flag, which is false unless it is set at construction.
 */
package com.torvovex.secretplanetandroid.event

class CloseClickClearEvent(
    var hasClose: Boolean = false
)
