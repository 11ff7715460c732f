/*
 * Mutable data class with a program's id, owner, source manual, name, description, comment, color
 * and adding time; only id and name are non-null.
 */
package com.torlaria.gymup.feature.program.domain.entity

data class Program(
    var id: Long,
    var userId: Long?,
    var srcProgramManualId: Long?,
    var name: String,
    var description: String?,
    var comment: String?,
    var color: Int?,
    var addingTime: Long?
)
