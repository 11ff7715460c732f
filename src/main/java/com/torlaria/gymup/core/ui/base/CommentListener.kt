/*
 * Callback a comment dialog uses to hand back the entered text, which may be null.
 */
package com.torlaria.gymup.core.ui.base

interface CommentListener {
    fun onAddClicked(comment: String?)
}
