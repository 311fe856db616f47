/*
 * Mutable holder for startup settings, all kept as strings defaulting to empty.
 */
package com.torvovex.secretplanetandroid.entity

class SplashEntity {

    var ret: String = ""
    var applecheck: String = ""
    var pushaccept: String = ""
    var pushserverurl: String = ""
    var hearbeatinterval: String = ""
}
