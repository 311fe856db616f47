/*
 * Gives subclasses a toString that serializes the whole object to JSON with Gson.
 */
package com.torvovex.secretplanetandroid.download

import com.google.gson.Gson

open class BaseInfo {
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
