/*
 * Callback from SelectRefreshCardDialogFragment passing the picked card id and item id.
 */
package com.torvovex.secretplanetandroid.fragment

interface OnSelectCardOverClickListener {

    fun onClick(dialogFragment: SelectRefreshCardDialogFragment, cardId: String, itemId: String)


}
