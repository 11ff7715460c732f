/*
 * Decides whether moving to a previous or next exercise is permitted.
 */
package com.torlaria.gymup.wear.domain.usecase

import com.torlaria.gymup.common.domain.WearWExercise
import com.torlaria.gymup.wear.domain.repository.ConfigRepo

class IsChangeExerciseAllowedUseCase(
    private val configRepo: ConfigRepo
) {
    operator fun invoke(wearWExercise: WearWExercise): Boolean {
        // Being in a superset overrides the config: with prevOrNextExerciseAllowed false and
        // inSuperset true, the result is true.
        return configRepo.prevOrNextExerciseAllowed || wearWExercise.inSuperset
    }
}
