/*
 * Callback from AnswerQuestionDialogFragment on submit, passing that dialog.
 */
package com.torvovex.secretplanetandroid.fragment

interface OnSubmitListener {

    fun onSubmit(answerQuestionDialogFragment: AnswerQuestionDialogFragment)

}
