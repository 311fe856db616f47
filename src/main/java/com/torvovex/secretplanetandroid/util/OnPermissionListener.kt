/*
 * Callback receiving a permission outcome: overall flag plus granted and denied lists.
 */
package com.torvovex.secretplanetandroid.util

interface OnPermissionListener {

    fun onPermission(allGranted: Boolean, grantedList: MutableList<String>, deniedList: MutableList<String>)
}
