/*
 * Dialog button listener that overrides only the left click and forwards it to the interface
 * default unchanged.
 */
package com.torvovex.secretplanetandroid.activity

import com.torvovex.secretplanetandroid.view.MyDialogFragment

class PrivateChatCheckCallPhoneListener4 : MyDialogFragment.OnReportClickListener {
    override fun onLeftClick(text: String, dialogFragment: MyDialogFragment) {
        super.onLeftClick(text, dialogFragment)
    }
}
