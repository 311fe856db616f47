/*
 * Callback from FaceDialogFragment giving the picked face item's id, url and name.
 */
package com.torvovex.secretplanetandroid.fragment

interface OnClickFaceListener {
    fun onClick(dialog: FaceDialogFragment, id: String, url: String, name: String)
}
