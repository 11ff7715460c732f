/*
 * Describes an empty result: whether a filter applied, plus an optional suggested name.
 */
package com.torlaria.gymup.feature.thexercise.presentation.thexercises.main.model

data class NotFound(
    val filterApplied: Boolean = false,
    val suggestedNameForAdding: String? = null
)
