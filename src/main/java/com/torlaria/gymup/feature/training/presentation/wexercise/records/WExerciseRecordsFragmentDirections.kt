/*
 * Builds the single navigation action from the records screen to the workout exercise screen and
 * stores the target id under wExerciseId.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.records

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

/**
 * The private constructor leaves the companion factory as the only entry point; it returns the
 * action as NavDirections, so the action class stays private.
 */
class WExerciseRecordsFragmentDirections private constructor() {
    private data class ActionWExerciseRecordsFragmentToWExerciseFragment(val wExerciseId: Long) :
        NavDirections {
        override val actionId: Int =
            R.id.action_WExerciseRecordsFragment_to_wExerciseFragment

        /**
         * A new Bundle is built on each read, so a caller can change the returned Bundle without
         * affecting the action.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("wExerciseId", this.wExerciseId)
                return result
            }
    }

    companion object {
        fun actionWExerciseRecordsFragmentToWExerciseFragment(wExerciseId: Long): NavDirections =
            ActionWExerciseRecordsFragmentToWExerciseFragment(wExerciseId)
    }
}
