/*
 * Permission result callback for a touch on the voice control, keeping the view and motion event
 * of that touch. When all permissions are granted, it asks the activity's isCancelled whether the
 * event counts as cancelling. If so, the recorder goes to its will-cancel state; otherwise
 * recording continues. Without full permission nothing changes.
 */
package com.torvovex.secretplanetandroid.activity

import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.torvovex.secretplanetandroid.util.OnPermissionListener
import com.torvovex.secretplanetandroid.view.AudioRecordManager

class PrivateChatVoiceTouchPermissionListener(
    private val activity: PrivateChatActivity,
    private val view: View,
    private val motionEvent: MotionEvent
) : OnPermissionListener {

    override fun onPermission(
        allGranted: Boolean,
        grantedList: MutableList<String>,
        deniedList: MutableList<String>
    ) {
        if (allGranted) {
            if (activity.isCancelled(view, motionEvent)) { //将要取消录制
                AudioRecordManager.getInstance(activity as Context).willCancelRecord()
            } else { //继续录制
                AudioRecordManager.getInstance(activity as Context).continueRecord()
            }
        }
    }
}
