/*
 * Bridges a single-value bottom sheet to a CommentListener. Confirmed text is passed on directly,
 * while cancelling with edited text asks the activity to show a discard dialog with the same
 * settings.
 */
package com.torlaria.gymup.feature.main.presentation.activity

import com.torlaria.gymup.appcore.ui.base.CommentListener
import com.torlaria.gymup.appcore.ui.dialog.Enter1ValueBottomFragment

class Show1ValueBottomListener(
    private val listener: CommentListener,
    private val savedValue: String?,
    private val activity: MainActivity,
    private val title: String,
    private val hint: String?,
    private val multiline: Boolean
) : Enter1ValueBottomFragment.BottomSheetListener {
    override fun onAddClicked(comment: String?) {
        // A null comment is delivered as an empty string, so the listener never receives null.
        listener.onAddClicked(comment.orEmpty())
    }

    override fun onCancel(comment: String?) {
        // Null and empty count as equal, so a saved null with an empty comment skips the dialog,
        // and so does "a" against "a".
        if ((savedValue ?: "") == (comment ?: "")) {
            // nothing changed
            return
        }
        // All original arguments are passed back so the dialog can reopen the sheet exactly as it
        // was.
        activity.showCancel1ValueBottomDialog(
            savedValue,
            comment,
            title,
            hint,
            multiline,
            listener
        )
    }
}
