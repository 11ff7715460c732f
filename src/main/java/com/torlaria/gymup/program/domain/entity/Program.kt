/*
 * Holds one program: an id, a required name, and nullable owner, source, texts, color and adding
 * time.
 */
package com.torlaria.gymup.program.domain.entity

data class Program(
    var id: Long,
    var userId: Long?,
    var srcProgramManualId: Long?,
    var name: String,
    var description: String?,
    var comment: String?,
    var color: Int?,
    var addingTime: Long?,
)
