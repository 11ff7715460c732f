/*
 * Reasons an import can fail, carried by ImportProgramResult.Error.
 */
package com.torlaria.gymup.feature.program.domain.repository

enum class ProgramError {
    FORMAT,
    BASED_ON_PAID,
    OTHER
}
