/*
 * Lists the ways the workouts list can be grouped: by month, year, program day or visual label.
 */
package com.torlaria.gymup.feature.training.presentation.workouts.model

enum class GroupType {
    BY_MONTH,
    BY_YEAR,
    BY_PROGRAM_DAY,
    BY_VISUAL_LABEL
}
