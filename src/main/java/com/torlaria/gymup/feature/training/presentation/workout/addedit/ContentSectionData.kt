package com.torlaria.gymup.feature.training.presentation.workout.addedit

import com.torlaria.gymup.feature.training.domain.usecase.ExercisesSource

internal data class ContentSectionData(
	val workoutLabel: String?,
	var exercisesSource: ExercisesSource?,
	val copySet: Boolean,
	val copySetVisible: Boolean,
	val restTimeCalcMethod: String
)
