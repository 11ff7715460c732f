/*
 * Callback that receives the text a user adds in UiHelper's comment and one-value dialogs.
 */
package com.torlaria.gymup.appcore.ui.base

fun interface CommentListener {
    fun onAddClicked(comment: String)
}
