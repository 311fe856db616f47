/*
 * Callback for image selection results; result may be null, and onCancel defaults to doing
 * nothing.
 */
package com.torvovex.secretplanetandroid.util

import com.luck.picture.lib.entity.LocalMedia

interface OnSelectImageListener {

    fun onResult(result: ArrayList<LocalMedia>?)

    fun onCancel() {

    }
}
