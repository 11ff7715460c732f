/*
 * Outcome of exporting a program: a share code with its deeplink, or a bare error.
 */
package com.torlaria.gymup.program.domain

sealed class ExportProgramResult {
    data class Success(val code: String, val deeplink: String) : ExportProgramResult()
    data object Error : ExportProgramResult()
}
