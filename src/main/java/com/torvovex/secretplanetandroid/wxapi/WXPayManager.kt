/*
 * Keeps at most one payment-result listener for each ViewType, keyed by the enum ordinal, so the
 * payment entry activity can hand its result code to whoever registered.
 */
package com.torvovex.secretplanetandroid.wxapi

import android.util.SparseArray

object WXPayManager {
    enum class ViewType {
        RECHARGE_MONEY
    }

    interface WXPayResultListener {
        fun onResult(code: Int)
    }

    val listeners: SparseArray<WXPayManager.WXPayResultListener> = SparseArray()

    fun registerListener(viewType: ViewType, wxPayResult: WXPayManager.WXPayResultListener) {
        // Registering again for the same type replaces the earlier listener.
        listeners.put(viewType.ordinal, wxPayResult)
    }

    fun unregisterListener(viewType: ViewType) {
        listeners.delete(viewType.ordinal)
    }
}
