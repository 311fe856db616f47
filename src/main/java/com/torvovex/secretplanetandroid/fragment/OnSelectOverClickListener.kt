/*
 * Callback from SelectRefreshNextCardDialogFragment passing a name and an integer item id.
 */
package com.torvovex.secretplanetandroid.fragment

interface OnSelectOverClickListener {

    fun onClick(dialogFragment: SelectRefreshNextCardDialogFragment, name: String, itemId: Int)

}
