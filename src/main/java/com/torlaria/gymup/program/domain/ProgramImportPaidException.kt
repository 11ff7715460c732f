package com.torlaria.gymup.program.domain

/**
 * Carries no message or data, so callers can tell it apart only by its type.
 */
class ProgramImportPaidException : Exception()
