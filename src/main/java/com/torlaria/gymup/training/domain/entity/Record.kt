package com.torlaria.gymup.training.domain.entity

/**
 * Represent alone one record for some exercise and unit.
 */
data class Record(
    var name: String,
    var wExercise: WExercise?,
    var value: Float,
    var unit: String,
    var linkForSharing: String?
)
