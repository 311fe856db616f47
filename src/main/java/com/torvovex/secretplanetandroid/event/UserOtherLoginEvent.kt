/*
 * Holds a login flag and a timestamp that defaults to System.currentTimeMillis, read at each
 * construction.
 */
package com.torvovex.secretplanetandroid.event

class UserOtherLoginEvent(

    var hasLogin: Boolean = false,

    var timeStamp: Long = System.currentTimeMillis()
)
