/*
 * Holds one exercise record as an immutable value. Because it is a data class, equality, hashCode
 * and copy cover all twenty fields, so two records with the same id but different isFavorite
 * values are not equal.
 */
package com.torlaria.gymup.feature.thexercise.data.entity

data class ThExerciseSt(
    val id: Long,
    val name: String?,
    val guide: String?,
    val mainMuscleWorked: Int?,
    val otherMuscles: String?,
    val mechanicsType: Int?,
    val type: Int?,
    val equipment: Int?,
    val force: Int?,
    val level: Int?,
    val alternativeExercises: String?,
    val videoUrl: String?,
    val isAddedByUser: Boolean,
    val isFavorite: Boolean,
    val userComment: String?,
    val lastUsageTime: Long?,
    val photosIds: String?,
    val archTime: Long?,
    val guid: String?,
    val color: Int?
)
