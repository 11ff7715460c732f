/*
 * Deletes a program after evicting it and its days from the repositories' caches.
 */
package com.torlaria.gymup.feature.program.domain.usecase

import com.torlaria.gymup.feature.program.domain.entity.Program
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo

class DeleteProgramUseCase(
    private val programRepo: ProgramRepo,
    private val dayRepo: DayRepo,
) {
    operator fun invoke(program: Program) {
        programRepo.cachedPrograms.remove(program.id)
        // filter returns a new map, so removing entries from cachedDays does not alter the map
        // being iterated.
        dayRepo.cachedDays.filter { (_, day) ->
            day.programId == program.id
        }.forEach { (key, _) ->
            dayRepo.cachedDays.remove(key)
        }

        programRepo.deleteProgram(program)
    }
}
