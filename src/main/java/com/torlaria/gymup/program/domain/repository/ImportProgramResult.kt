/*
 * The outcome of importing a program: the resulting Program, or an error carrying a ProgramError.
 */
package com.torlaria.gymup.program.domain.repository

import com.torlaria.gymup.program.domain.entity.Program

sealed class ImportProgramResult {
    data class Success(val program: Program) : ImportProgramResult()
    data class Error(val error: ProgramError) : ImportProgramResult()
}
