/*
 * Fetches notes between the after and before bounds from the repository, passing both in that
 * order without checking them.
 */
package com.torlaria.gymup.domain.usecase.notes

import com.torlaria.gymup.domain.model.Note
import com.torlaria.gymup.domain.repository.NoteRepository

class GetNotesInPeriodUseCase(
    private val repository: NoteRepository,
) {
    fun execute(after: Long, before: Long): List<Note> {
        return repository.getNotesInPeriod(after, before)
    }
}
