/*
 * Outcome of importing a program: the program on success, or a ProgramError reason.
 */
package com.torlaria.gymup.program.domain

sealed class ImportProgramResult {
    data class Success(val program: Program) : ImportProgramResult()
    data class Error(val error: ProgramError) : ImportProgramResult()
}
