/*
 * Pairs a note with whether its row is shown as selected.
 */
package com.torlaria.gymup.feature.note.presentation.notes

import com.torlaria.gymup.feature.note.domain.model.Note

data class NoteItem(val note: Note, val selected: Boolean = false)
