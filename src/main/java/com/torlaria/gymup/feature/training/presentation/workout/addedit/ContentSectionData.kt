/*
 * Values for the workout add/edit screen's content section, including whether set copying is
 * chosen and whether it is shown.
 */
package com.torlaria.gymup.feature.training.presentation.workout.addedit

import com.torlaria.gymup.feature.training.domain.usecase.ExercisesSource

data class ContentSectionData(
	val workoutLabel: String?,
	val exercisesSource: ExercisesSource?,
	val copySet: Boolean,
	val copySetVisible: Boolean,
	val restTimeCalcMethod: String
)
