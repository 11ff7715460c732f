/*
 * Duplicates a program with all its days and their exercises, handing each day to
 * AddDayWithContentToProgramUseCase.
 */
package com.torlaria.gymup.feature.program.domain.usecase

import com.torlaria.gymup.feature.program.domain.entity.Program
import com.torlaria.gymup.feature.program.domain.repository.DayRepo
import com.torlaria.gymup.feature.program.domain.repository.ProgramRepo

class AddProgramWithContentUseCase(
    private val programRepo: ProgramRepo,
    private val dayRepo: DayRepo,
    private val addDayWithContentToProgramUseCase: AddDayWithContentToProgramUseCase
) {
    operator fun invoke(program: Program): Program {
        // Fetched before addProgram, which per its contract sets a new id on program, so these are
        // the source program's days.
        val programDays = dayRepo.getDays(program.id)

        programRepo.addProgram(program)

        programDays.forEach { programDay ->
            val newDay = programDay.copy()
            addDayWithContentToProgramUseCase(program.id, newDay)
        }

        return program
    }
}
