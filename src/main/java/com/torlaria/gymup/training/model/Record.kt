/*
 * Holds a named record value with its unit, optional exercise and sharing link.
 */
package com.torlaria.gymup.training.model

data class Record(
    @JvmField var name: String,
    @JvmField var wExercise: WExercise? = null,
    @JvmField var value: Float = 0f,
    @JvmField var unit: String,
    @JvmField var linkForSharing : String? = null
)
