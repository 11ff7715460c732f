/*
 * Carries one program's descriptive fields as an immutable Kotlin data class with generated
 * equals, hashCode and copy.
 */
package com.torlaria.gymup.feature.program.data.storage.entity

data class ProgramSt(
    val id: Long,
    val userId: Long?,
    val manualId: Long?,
    val srcProgramManualId: Long?,
    val name: String,
    val comment: String?,
    val userComment: String?,
    val info: String?,
    val isAddedByUser: Boolean,
    val isPaid: Boolean,
    val place: String?,
    val gender: String?,
    val frequency: String?,
    val level: String?,
    val purpose: String?,
    val color: Int?,
    val addingTime: Long?
)
