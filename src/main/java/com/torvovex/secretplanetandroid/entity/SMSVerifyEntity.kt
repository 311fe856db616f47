/*
 * Result of an SMS verification request; both fields stay null until set.
 */
package com.torvovex.secretplanetandroid.entity

class SMSVerifyEntity {
    /**
     * ret : true
     * error :
     */

    var ret: String? = null
    var error: String? = null
}
