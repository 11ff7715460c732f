package com.torlaria.gymup.training.model

/**
 * When wExercise is null, this record maps to no request.
 */
data class Record(
    var name: String,
    var wExercise: WExercise? = null,
    var value: Float = 0f,
    var unit: String,
    var linkForSharing : String? = null
)
