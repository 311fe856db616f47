/*
 * Wraps Android runtime-permission requests for camera, microphone, storage and notifications
 * behind one listener callback. Most methods build a PermissionX chain on the given
 * FragmentActivity. The chain shows a reason dialog before the system prompt and a go-to-settings
 * dialog for permanently denied permissions, then passes the result to OnPermissionListener. The
 * storage method instead checks the current grant itself, choosing the permission by API level,
 * and shows a MyDialogFragment prompt when nothing is granted. The single-permission methods call
 * the listener only on a full grant, while the combined request reports every outcome.
 */
package com.torvovex.secretplanetandroid.util

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.torvovex.secretplanetandroid.view.MyDialogFragment
import com.permissionx.guolindev.PermissionX

object MyPermissionUtils {


    /**
     * 申请相机、麦克风和存储权限
     */
    fun permission(activity: FragmentActivity, listener: OnPermissionListener) {
        // Requests all four permissions together; unlike the single-permission methods, the
        // listener is called on every outcome, so callers must check allGranted and deniedList
        // themselves.
        PermissionX.init(activity)
            .permissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList,
                    "我们申请相机权限用于拍照，申请麦克风权限用于录音和发送语音消息，申请存储权限用于保存图片。",
                    "确定",
                    "取消"
                )
            }.onForwardToSettings { scope, deniedInfo ->
                scope.showForwardToSettingsDialog(
                    deniedInfo,
                    "您拒绝了我们必要的一些权限，已经没法愉快的玩耍了，请在设置中授权！",
                    "去设置",
                    "取消"
                )
            }
            .request { allGranted, grantedList, deniedList ->
                listener.onPermission(allGranted, grantedList, deniedList)
            }
    }

    fun permissionExternalStorage(activity: FragmentActivity, listener: OnPermissionListener) {
        // On API 34 and above, either partial selected-media access or full image access counts as
        // granted; exactly API 33 needs READ_MEDIA_IMAGES, and older versions need
        // READ_EXTERNAL_STORAGE. For example, on API 34 with only READ_MEDIA_VISUAL_USER_SELECTED
        // granted, hasPermission is true and the listener fires at once.
        val hasPermission: Boolean =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                activity.let {
                    ContextCompat.checkSelfPermission(
                        it,
                        Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                    ) == PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(
                                it,
                                Manifest.permission.READ_MEDIA_IMAGES
                            ) == PackageManager.PERMISSION_GRANTED
                }

            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
                activity.let {
                    ContextCompat.checkSelfPermission(
                        it,
                        Manifest.permission.READ_MEDIA_IMAGES
                    ) == PackageManager.PERMISSION_GRANTED
                }
            } else {
                activity.let {
                    ContextCompat.checkSelfPermission(
                        it,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                }
            }

        // With no grant, an explanation dialog is shown instead of calling the listener; no system
        // permission request is made within this method.
        if (!hasPermission) {
            MyDialogFragment.getInstance(
                "我们申请存储权限用于选择并保存图片。",
                "取消",
                "确定"
            ).setOnReportClickListener(object : MyDialogFragment.OnReportClickListener {
                // The left-click handler only runs the default behavior, so the listener is never
                // called on this path.
                override fun onLeftClick(text: String, dialogFragment: MyDialogFragment) {
                    super.onLeftClick(text, dialogFragment)
                }

                override fun onRightClick(text: String, dialogFragment: MyDialogFragment) {
                    super.onRightClick(text, dialogFragment)
                    // The right-click path reports allGranted true with empty granted and denied
                    // lists, so callers cannot tell which storage permission, if any, is held.
                    listener.onPermission(true, ArrayList(), ArrayList())
                }
            }).setMargin(30).setDimAmout(0.8f)
                .setOutCancel(false).show(activity.supportFragmentManager)
        } else {
            // Already granted: reports at once with allGranted true and empty lists, the same
            // shape as the dialog path.
            listener.onPermission(true, ArrayList(), ArrayList())
        }
    }

    /**
     * 申请麦克风权限
     */
    fun permissionAudio(
        activity: FragmentActivity,
        listener: OnPermissionListener,
        hint: String = "我们申请麦克风权限用于录音和发送语音消息。"
    ) {
        // Requests only RECORD_AUDIO; hint replaces the reason-dialog text so callers can give
        // their own wording, while the settings dialog text stays fixed.
        PermissionX.init(activity)
            .permissions(Manifest.permission.RECORD_AUDIO)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList,
                    hint,
                    "确定",
                    "取消"
                )
            }.onForwardToSettings { scope, deniedInfo ->
                scope.showForwardToSettingsDialog(
                    deniedInfo,
                    "您拒绝了我们必要的一些权限，已经没法愉快的玩耍了，请在设置中授权！",
                    "去设置",
                    "取消"
                )
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    // The listener runs only when the grant succeeds; on denial the caller
                    // receives no callback at all, so waiting UI state must not depend on one.
                    listener.onPermission(allGranted, grantedList, deniedList)
                }
            }
    }

    fun permissionCamera(
        activity: FragmentActivity,
        listener: OnPermissionListener,
    ) {
        // Same flow as permissionAudio but for CAMERA, with a fixed reason text.
        PermissionX.init(activity)
            .permissions(Manifest.permission.CAMERA)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList,
                    "我们申请相机权限用于拍照。",
                    "确定",
                    "取消"
                )
            }.onForwardToSettings { scope, deniedInfo ->
                scope.showForwardToSettingsDialog(
                    deniedInfo,
                    "您拒绝了我们必要的一些权限，已经没法愉快的玩耍了，请在设置中授权！",
                    "去设置",
                    "取消"
                )
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    listener.onPermission(allGranted, grantedList, deniedList)
                }
            }
    }

    /**
     * 申请通知权限
     */
    fun permissionNotifications(
        activity: FragmentActivity,
        listener: OnPermissionListener,
    ) {
        // Requests POST_NOTIFICATIONS through the same explain-then-settings flow; the listener is
        // likewise skipped when the grant is refused.
        PermissionX.init(activity)
            .permissions(Manifest.permission.POST_NOTIFICATIONS)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList,
                    "我们申请通知权限用于即时推送聊天消息。",
                    "确定",
                    "取消"
                )
            }.onForwardToSettings { scope, deniedInfo ->
                scope.showForwardToSettingsDialog(
                    deniedInfo,
                    "您拒绝了我们必要的一些权限，已经没法愉快的玩耍了，请在设置中授权！",
                    "去设置",
                    "取消"
                )
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    listener.onPermission(allGranted, grantedList, deniedList)
                }
            }


    }
}
