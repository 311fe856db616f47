/*
 * Holds a type code that defaults to -1 and a message that defaults to empty.
 */
package com.torvovex.secretplanetandroid.event

class CallPhoneEvent(

    var type: Int = -1,

    var message: String = ""
)
