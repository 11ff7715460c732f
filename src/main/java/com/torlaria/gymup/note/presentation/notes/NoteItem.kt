/*
 * Pairs a Note with the list row's selected flag.
 */
package com.torlaria.gymup.note.presentation.notes

import com.torlaria.gymup.note.domain.model.Note

data class NoteItem(
    var note: Note,
    var selected: Boolean = false,
)
