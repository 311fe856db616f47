/*
 * Callback from SelectHeaderDialogFragment giving the chosen header URL with the dialog.
 */
package com.torvovex.secretplanetandroid.fragment

interface OnChangeHeaderListener {

    fun onChange(selectHeaderDialogFragment: SelectHeaderDialogFragment, url: String)
}
