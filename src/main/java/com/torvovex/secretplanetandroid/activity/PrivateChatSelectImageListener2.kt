/*
 * Selector callback that hands the chosen media list, possibly null, to the activity's sendImage.
 * Cancelling defers to the interface default.
 */
package com.torvovex.secretplanetandroid.activity

import com.torvovex.secretplanetandroid.util.OnSelectImageListener
import com.luck.picture.lib.entity.LocalMedia

class PrivateChatSelectImageListener2(private val activity: PrivateChatActivity) :
    OnSelectImageListener {
    override fun onCancel() {
        super.onCancel()
    }

    override fun onResult(result: java.util.ArrayList<LocalMedia>?) {
        activity.sendImage(result)
    }
}
