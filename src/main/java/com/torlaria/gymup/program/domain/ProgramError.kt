package com.torlaria.gymup.program.domain

enum class ProgramError {
    /**
     * Categories of program-import failure carried by ImportProgramResult.Error.
     */
    FORMAT, BASED_ON_PAID, OTHER
}
