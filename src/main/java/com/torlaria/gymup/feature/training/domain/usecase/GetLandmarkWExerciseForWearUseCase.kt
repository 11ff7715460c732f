/*
 * Picks a reference exercise for Wear. It uses the exercise's planned counterpart when that
 * counterpart already has sets. Otherwise it looks up the most recent similar previous exercise,
 * using four check flags read from preferences.
 */
package com.torlaria.gymup.feature.training.domain.usecase

import com.torlaria.gymup.appcore.pref.PrefProvider
import com.torlaria.gymup.feature.training.domain.entity.WExercise
import com.torlaria.gymup.feature.training.domain.repository.SetRepo

/**
 * Use for Wear.
 */
class GetLandmarkWExerciseForWearUseCase(
    private val setRepo: SetRepo,
    private val prefProvider: PrefProvider,
    private val getPlannedWExerciseUseCase: GetPlannedWExerciseUseCase,
    private val getPreviousWExerciseUseCase: GetPreviousWExerciseUseCase,
) {
    operator fun invoke(wExercise: WExercise): WExercise? {
        val plannedWExercise = getPlannedWExerciseUseCase(wExercise)
        if (plannedWExercise != null) {
            val sets = setRepo.getSets(plannedWExercise.id)
            // A planned counterpart with no sets is skipped, so the previous-exercise lookup is
            // used instead.
            if (sets.isNotEmpty()) {
                return plannedWExercise
            }
        }
        // Each flag is read with false as the default, so an unset preference passes false to the
        // lookup.
        val isCheckProgramDay = prefProvider.getBoolean("isCheckProgramDay", false)
        val isCheckMeasures = prefProvider.getBoolean("isCheckMeasures", false)
        val isCheckStrategy = prefProvider.getBoolean("isCheckStrategy", false)
        val isCheckVisualLabel = prefProvider.getBoolean("isCheckVisualLabel", false)
        return getPreviousWExerciseUseCase(
            wExercise,
            isCheckProgramDay,
            isCheckMeasures,
            isCheckStrategy,
            isCheckVisualLabel
        )
    }
}
