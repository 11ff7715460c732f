/*
 * Kinds of workout grouping; the header icon is chosen by these.
 */
package com.torlaria.gymup.training.presentation.workouts.model

enum class GroupType {
    BY_MONTH, BY_YEAR, BY_PROGRAM_DAY, BY_VISUAL_LABEL
}
