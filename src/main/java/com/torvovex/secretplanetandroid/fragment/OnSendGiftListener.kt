/*
 * Callback from SendGiftDialogFragment handing over the chosen TalkGiftEntity together with the
 * dialog.
 */
package com.torvovex.secretplanetandroid.fragment

import com.torvovex.secretplanetandroid.entity.TalkGiftEntity

interface OnSendGiftListener {
    fun onSendGiftClick(
        fragment: SendGiftDialogFragment,
        entity: TalkGiftEntity
    )

}
