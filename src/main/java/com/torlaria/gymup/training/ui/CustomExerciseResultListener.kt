/*
 * Result callback that loads the WExercise whose id arrives under "resultWExerciseId", stores it
 * on the fragment as previousExerciseCustom, then calls onFilterParamChanged so the new choice
 * takes effect.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import com.torlaria.gymup.common.model.NoEntityException
import com.torlaria.gymup.training.model.WExercise
import timber.log.Timber

private class CustomExerciseResultListener(
    private val fragment: WExerciseFragment
) : (String, Bundle) -> Unit {
    override fun invoke(requestKey: String, bundle: Bundle) {
        val selectedId = bundle.getLong("resultWExerciseId")
        val selectedWExercise = try {
            WExercise(selectedId)
        } catch (e: NoEntityException) {
            Timber.e(e)
            return
        }
        fragment.previousExerciseCustom = selectedWExercise
        fragment.onFilterParamChanged()
    }
}
