/*
 * Six log levels. Their ordinals and comparisons follow this declaration order.
 */
package com.torvovex.secretplanetandroid.entity

enum class  LogType{
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    ASSERT
}
