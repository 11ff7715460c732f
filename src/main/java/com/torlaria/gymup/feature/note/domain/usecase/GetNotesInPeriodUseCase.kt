/*
 * Forwards the after and before bounds, in that order, to getNotesInPeriod and returns its list.
 */
package com.torlaria.gymup.feature.note.domain.usecase

import com.torlaria.gymup.feature.note.domain.repository.NoteRepository

class GetNotesInPeriodUseCase(
    private val repository: NoteRepository
) {
    fun execute(after: Long, before: Long) = repository.getNotesInPeriod(after, before)
}
