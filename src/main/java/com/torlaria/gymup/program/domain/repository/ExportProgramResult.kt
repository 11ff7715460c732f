/*
 * The outcome of exporting a program: a code with its deeplink, or a bare error.
 */
package com.torlaria.gymup.program.domain.repository

sealed class ExportProgramResult {
    data class Success(
        val code: String,
        val deeplink: String,
    ) : ExportProgramResult()

    data object Error : ExportProgramResult()
}
