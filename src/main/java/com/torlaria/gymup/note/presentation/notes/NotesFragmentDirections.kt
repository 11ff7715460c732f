/*
 * Builds the navigation action from the notes screen to the note info screen, carrying a note id
 * and a compose time. Because the constructor is private, callers obtain the action only through
 * the companion factory.
 */
package com.torlaria.gymup.note.presentation.notes

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class NotesFragmentDirections private constructor() {
    private data class ActionNotesFragmentToNoteInfoAeFragment(
        val noteId: Long,
        val composeTime: Long
    ) : NavDirections {
        override val actionId: Int = R.id.action_notesFragment_to_noteInfoAeFragment

        /**
         * A new Bundle is built on every read, keyed "noteId" and "composeTime", and the
         * destination must read those same keys.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("noteId", this.noteId)
                result.putLong("composeTime", this.composeTime)
                return result
            }
    }

    companion object {
        fun actionNotesFragmentToNoteInfoAeFragment(
            noteId: Long,
            composeTime: Long
        ): NavDirections =
            ActionNotesFragmentToNoteInfoAeFragment(noteId, composeTime)
    }
}
