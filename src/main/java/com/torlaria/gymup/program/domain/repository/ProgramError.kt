/*
 * Failure categories for program operations; ImportProgramResult.Error carries one of them.
 */
package com.torlaria.gymup.program.domain.repository

enum class ProgramError {
    FORMAT,
    BASED_ON_PAID,
    OTHER
}
