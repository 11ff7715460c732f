/*
 * Exception type with no message or fields; only its class tells it apart.
 */
package com.torlaria.gymup.feature.program.domain.repository

class ProgramImportPaidException : Exception()
