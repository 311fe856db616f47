/*
 * Same handling as PrivateChatStopRecordPermissionListener. On full grant it calls stopRecord and
 * then destroyRecord on the activity's AudioRecordManager, and it ignores the result when anything
 * is denied.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Context
import com.torvovex.secretplanetandroid.util.OnPermissionListener
import com.torvovex.secretplanetandroid.view.AudioRecordManager

class PrivateChatStopRecordPermissionListener2(private val activity: PrivateChatActivity) :
    OnPermissionListener {
    override fun onPermission(
        allGranted: Boolean,
        grantedList: MutableList<String>,
        deniedList: MutableList<String>
    ) {
        if (allGranted) {
            AudioRecordManager.getInstance(activity as Context).stopRecord()
            AudioRecordManager.getInstance(activity as Context).destroyRecord()
        }
    }
}
