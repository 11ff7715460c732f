/*
 * Builds the navigation action from the new-records screen to the workout exercise screen,
 * carrying the exercise id as its only argument.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.newrecords

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

class WExerciseNewRecordsFragmentDirections private constructor() {
    companion object {
        fun actionWExerciseNewRecordsFragmentToWExerciseFragment(
            wExerciseId: Long,
        ): NavDirections = ActionWExerciseNewRecordsFragmentToWExerciseFragment(wExerciseId)
    }

    private data class ActionWExerciseNewRecordsFragmentToWExerciseFragment(
        val wExerciseId: Long,
    ) : NavDirections {
        override val actionId: Int =
            R.id.action_wExerciseNewRecordsFragment_to_wExerciseFragment

        /**
         * A fresh Bundle is built on each read and holds the id under the key "wExerciseId", which
         * the destination must read with that same key.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                putLong("wExerciseId", this@ActionWExerciseNewRecordsFragmentToWExerciseFragment.wExerciseId)
            }
    }
}
