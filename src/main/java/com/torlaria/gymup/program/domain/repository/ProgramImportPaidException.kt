/*
 * An exception with no message or cause of its own; only its type tells it apart.
 */
package com.torlaria.gymup.program.domain.repository

class ProgramImportPaidException : Exception()
