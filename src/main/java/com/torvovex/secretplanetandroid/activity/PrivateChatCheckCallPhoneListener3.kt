/*
 * Dialog button listener whose left and right click handlers only forward to the interface's
 * default implementations and add no behaviour of their own.
 */
package com.torvovex.secretplanetandroid.activity

import com.torvovex.secretplanetandroid.view.MyDialogFragment

class PrivateChatCheckCallPhoneListener3 : MyDialogFragment.OnReportClickListener {
    override fun onLeftClick(text: String, dialogFragment: MyDialogFragment) {
        super.onLeftClick(text, dialogFragment)
    }

    override fun onRightClick(text: String, dialogFragment: MyDialogFragment) {
        super.onRightClick(text, dialogFragment)
    }
}
