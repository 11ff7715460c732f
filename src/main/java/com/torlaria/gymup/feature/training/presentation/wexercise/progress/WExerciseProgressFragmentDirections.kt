/*
 * Builds the single navigation action from the progress screen to the workout exercise screen and
 * packs the target id into a Bundle under wExerciseId.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.progress

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * This class cannot be instantiated; callers use the companion factory, which returns the private
 * action class typed only as NavDirections.
 */
class WExerciseProgressFragmentDirections private constructor() {
    private data class
            ActionWExerciseProgressFragmentToWExerciseFragment(val wExerciseId: Long) : NavDirections {
        override val actionId: Int =
            R.id.action_WExerciseProgressFragment_to_wExerciseFragment

        // The getter builds a new Bundle on every read, so changing one returned Bundle does not
        // affect later reads.
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("wExerciseId", this.wExerciseId)
                return result
            }
    }

    companion object {
        fun actionWExerciseProgressFragmentToWExerciseFragment(wExerciseId: Long):
                NavDirections = ActionWExerciseProgressFragmentToWExerciseFragment(wExerciseId)
    }
}
