/*
 * Converts a domain Program into a UI data class. The secondary constructor copies each field,
 * putting srcProgramManualId into srcProgramStaticId and using "error" when the name is null.
 */
package com.torlaria.gymup.program.presentation.program

import com.torlaria.gymup.feature.program.domain.entity.Program

/**
 * UI model of user [Program]
 */
data class ProgramUserUi(
    val id: Long,
    val name: String,
    val description: String?,
    val comment: String?,
    val srcProgramStaticId: Long?,
    var color: Int?,
    var addingTime: Long?
) {
    constructor(program: Program) : this(
        program.id,
        program.name ?: "error",
        program.description,
        program.comment,
        program.srcProgramManualId,
        program.color,
        program.addingTime
    )
}
