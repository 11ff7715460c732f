/*
 * Bundles the show, enable and text state for one section's analyze, details and delete buttons.
 */
package com.torlaria.gymup.feature.training.presentation.workout.results

data class AnalyzeByAiSectionData(
    val buttonAnalyzeVisible: Boolean,
    val buttonAnalyzeEnabled: Boolean,
    val message: String?,
    val buttonDetailsVisible: Boolean,
    val buttonDeleteVisible: Boolean
)
