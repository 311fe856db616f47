/*
 * Callback for After18PasswordDialogFragment; unless overridden, inputOver only dismisses the
 * dialog and ignores the password.
 */
package com.torvovex.secretplanetandroid.fragment

interface OnInputOverListener {
    fun inputOver(dialog: After18PasswordDialogFragment, password: String){
        dialog.dismiss()
    }
}
