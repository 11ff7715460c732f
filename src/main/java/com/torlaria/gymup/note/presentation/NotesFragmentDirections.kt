/*
 * Builds the navigation action from the notes list to the note info screen. It packs noteId and
 * composeTime into a Bundle under the same keys that NoteInfoAeFragmentArgs reads back.
 */
package com.torlaria.gymup.note.presentation

import android.os.Bundle

import androidx.navigation.NavDirections

import com.torlaria.gymup.R

class NotesFragmentDirections private constructor() {
  companion object {
    fun actionNotesFragmentToNoteInfoAeFragment(
      noteId: Long,
      composeTime: Long
    ): NavDirections = ActionNotesFragmentToNoteInfoAeFragment(noteId, composeTime)
  }

  private data class ActionNotesFragmentToNoteInfoAeFragment(
    val noteId: Long,
    val composeTime: Long
  ) : NavDirections {
    override val actionId: Int = R.id.action_notesFragment_to_noteInfoAeFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("noteId", this.noteId)
        result.putLong("composeTime", this.composeTime)
        return result
      }
  }
}
