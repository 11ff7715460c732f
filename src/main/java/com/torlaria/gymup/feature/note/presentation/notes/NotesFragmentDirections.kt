/*
 * Builds the navigation action from the notes screen to the note info screen. The note id and
 * compose time are packed into a Bundle under "noteId" and "composeTime". The class cannot be
 * constructed, and callers use the companion factory, which returns a plain NavDirections.
 */
package com.torlaria.gymup.feature.note.presentation.notes

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class NotesFragmentDirections private constructor() {
  private data class ActionNotesFragmentToNoteInfoAeFragment(
    public val noteId: Long,
    public val composeTime: Long,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_notesFragment_to_noteInfoAeFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("noteId", this.noteId)
        result.putLong("composeTime", this.composeTime)
        return result
      }
  }

  public companion object {
    public fun actionNotesFragmentToNoteInfoAeFragment(
      noteId: Long,
      composeTime: Long,
    ): NavDirections = ActionNotesFragmentToNoteInfoAeFragment(noteId, composeTime)
  }
}
