/*
 * Callback for removing an image, identified by its position index.
 */
package com.torvovex.secretplanetandroid.util

interface OnDeleteImageListener {
    fun onDelete(position: Int)
}
