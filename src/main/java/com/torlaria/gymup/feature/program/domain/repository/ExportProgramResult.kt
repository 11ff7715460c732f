/*
 * Export outcome: code and deep link on success, else a bare error.
 */
package com.torlaria.gymup.feature.program.domain.repository

sealed class ExportProgramResult {
    data class Success(
        val code: String,
        val deeplink: String
    ) : ExportProgramResult()
    data object Error : ExportProgramResult()
}
