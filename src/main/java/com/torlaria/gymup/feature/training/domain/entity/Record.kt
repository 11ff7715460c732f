/*
 * Named record value with its unit, an optional exercise and an optional sharing link.
 */
package com.torlaria.gymup.feature.training.domain.entity

data class Record(
    var name: String,
    var wExercise: WExercise?,
    var value: Float,
    var unit: String,
    var linkForSharing: String?
)
