/*
 * Holds a message string and an integer type that defaults to the DEBUG ordinal of LogType.
 */
package com.torvovex.secretplanetandroid.entity

data class AIPlanetEntity (
    var message: String = "",
    var type: Int = LogType.DEBUG.ordinal,
)
