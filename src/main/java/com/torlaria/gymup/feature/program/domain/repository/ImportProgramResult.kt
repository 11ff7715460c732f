/*
 * Import outcome: the imported Program on success, or an error with a ProgramError reason.
 */
package com.torlaria.gymup.feature.program.domain.repository

import com.torlaria.gymup.feature.program.domain.entity.Program

sealed class ImportProgramResult {
    data class Success(
        val program: Program
    ) : ImportProgramResult()
    data class Error(val error: ProgramError) : ImportProgramResult()
}
