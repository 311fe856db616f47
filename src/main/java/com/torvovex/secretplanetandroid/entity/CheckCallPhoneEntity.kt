package com.torvovex.secretplanetandroid.entity

/**
 * result starts at -1, so an unset result is not read as 0.
 */
class CheckCallPhoneEntity(
        var ret            : String ="",
        var result         : Int    =-1,
        var message        : String = "", // 提示信息
        var calltoken      : String ="",
        var error          : String ="")
