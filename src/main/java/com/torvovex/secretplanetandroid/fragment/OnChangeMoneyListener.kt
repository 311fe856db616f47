/*
 * Callback from RechargeMoneyDialogFragment passing a money value as a string, with the dialog.
 */
package com.torvovex.secretplanetandroid.fragment

interface OnChangeMoneyListener {
    fun onChangeMoney(dialog: RechargeMoneyDialogFragment, money: String)
}
