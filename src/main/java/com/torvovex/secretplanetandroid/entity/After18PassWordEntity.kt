/*
 * Holds a ret code and an error text, both strings that default to empty.
 */
package com.torvovex.secretplanetandroid.entity

class After18PassWordEntity {
    /**
     * ret : 0
     * error :
     */
    var ret :String= ""
    var error :String= ""
}
