/*
 * Callback for saving a file: success receives a url string, and error takes no arguments.
 */
package com.torvovex.secretplanetandroid.util

interface SaveFile2PathBack {

    fun success(url: String)
    fun error()
}
