/*
 * Keeps a shared registry holding at most one socket-message listener per ViewType, keyed by the
 * enum ordinal. Registering again for a type replaces the previous listener.
 */
package com.torvovex.secretplanetandroid.service

import android.util.SparseArray

object SocketManagerUtil {

    enum class ViewType {
        NEW_MESSAGE, NEW_MESSAGE_NOTIFY, PRIVATE_MESSAGE, PRIVATE_MESSAGE_LIST, FOLLOW_YOU, UN_FOLLOW_YOU, LIKE_YOU, UN_LIKE_YOU
    }

    interface OnSocketListener {
        fun onResponse(entity: SocketMessageEntity)
    }

    /**
     * A lookup with a type's ordinal returns null when nothing is registered for that type.
     */
    val listeners = SparseArray<OnSocketListener>()

    fun registerListener(viewType: ViewType, onSocketListener: OnSocketListener) {
        listeners.put(viewType.ordinal, onSocketListener)
    }

    fun unregisterListener(viewType: ViewType) {
        listeners.delete(viewType.ordinal)
    }

}
