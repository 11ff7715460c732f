package com.torlaria.gymup.feature.thprogram.data.entity

/**
 * Storage type of the program entity.
 */
data class ThProgramSt(
    val id: Long,
    val manualId: Long?,
    val name: String,

    // the fields below are presented in resources
    val comment: String?,
    val info: String?,

    val isPaid: Boolean,
    // the fields below are presented as the string with ";" as separator
    val place: String?,
    val gender: String?,
    val frequency: String?,
    val level: String?,
    val purpose: String?
)
