/*
 * Adds the template program found by WELCOME_PROGRAM_ID to the user's programs, stamped with the
 * current time; does nothing if that template is absent.
 */
package com.torlaria.gymup.feature.program.domain.usecase

import com.torlaria.gymup.feature.thprogram.domain.repository.ThProgramRepo

class AddWelcomeProgramUseCase(
    private val thProgramRepo: ThProgramRepo,
    private val addThProgramToProgramsUseCase: AddThProgramToProgramsUseCase
) {
    companion object {
        private const val WELCOME_PROGRAM_ID = 53L
    }

    operator fun invoke() {
        val program = thProgramRepo.getThProgramById(WELCOME_PROGRAM_ID)

        if (program != null) {
            addThProgramToProgramsUseCase(
                thProgram = program,
                addingTime = System.currentTimeMillis()
            )
        }
    }
}
