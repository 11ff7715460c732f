/*
 * Returns the repository's getLastNotes result for the limit, passing the limit through unchecked.
 */
package com.torlaria.gymup.feature.note.domain.usecase

import com.torlaria.gymup.feature.note.domain.repository.NoteRepository

class GetLastNotesUseCase(
    private val repository: NoteRepository
) {
    fun execute(limit: Int) = repository.getLastNotes(limit)
}
