/*
 * Holds one exercise record: user-entered data, attributes stored as nullable Int codes, photo
 * list, and inner-prefixed fields that default to null.
 */
package com.torlaria.gymup.th_exercise.domain

/**
 * Every property is var, so instances are mutable; photos starts as a new empty list.
 */
data class ThExercise(
    var id: Long,
    var customName: String?,
    var isAddedByUser: Boolean,
    var alternativeExercises: String?,
    var otherMuscles: String?,
    var mainMuscleWorked: Int?,
    var mechanicsType: Int?,
    var type: Int?,
    var equipment: Int?,
    var force: Int?,
    var level: Int?,
    var guide: String?,
    var videoUrl: String?,
    var isFavorite: Boolean,
    var comment: String?,
    var lastUsageTime: Long?,
    var photosIds: String?,
    var archTime: Long?,
    var guid: String?,
    var color: Int?,
    var photos: MutableList<ThExPhoto> = ArrayList(),
    // inner
    var innerImageType: InnerImageType? = null,
    var innerName: String? = null,
)
