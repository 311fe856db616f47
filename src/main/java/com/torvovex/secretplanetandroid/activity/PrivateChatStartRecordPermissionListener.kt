/*
 * Permission result callback for voice recording. When every requested permission is granted, it
 * starts recording through the AudioRecordManager instance obtained for the activity. Any denial
 * leaves recording untouched.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Context
import com.torvovex.secretplanetandroid.util.OnPermissionListener
import com.torvovex.secretplanetandroid.view.AudioRecordManager

class PrivateChatStartRecordPermissionListener(private val activity: PrivateChatActivity) :
    OnPermissionListener {

    override fun onPermission(
        allGranted: Boolean,
        grantedList: MutableList<String>,
        deniedList: MutableList<String>
    ) {
        if (allGranted) {
            AudioRecordManager.getInstance(activity as Context).startRecord()
        }
    }
}
