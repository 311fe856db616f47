/*
 * Holds an accept flag, a type code defaulting to -1, and an optional call entity.
 */
package com.torvovex.secretplanetandroid.event

import com.torvovex.secretplanetandroid.service.CallPhoneMessageEntity

class AcceptPhoneEvent(
    var hasAccept: Boolean = false,
    var type: Int = -1,
    var entity: CallPhoneMessageEntity? = null
)
