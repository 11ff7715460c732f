/*
 * Builds the navigation action from the results screen to WExerciseFragment. The companion factory
 * wraps a wExerciseId in a private NavDirections, whose actionId is a fixed resource id and whose
 * arguments put the id under "wExerciseId".
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.results

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.navigation.NavDirections
import com.torlaria.gymup.R

public class WExerciseResultsFragmentDirections private constructor() {
	private data class ActionWExerciseResultsFragmentToWExerciseFragment(
		val wExerciseId: Long
	) : NavDirections {
		public override val actionId: Int = R.id.action_wExerciseResultsFragment_to_wExerciseFragment

		@Suppress("CanBeVal", "LocalVariableName", "RedundantSuppression")
		public override val arguments: Bundle
			@SuppressLint("RestrictedApi")
			get() {
				// Each read of arguments builds a fresh Bundle from the stored id.
				@Suppress("DEPRECATION") val __result = Bundle()
				__result.putLong("wExerciseId", this.wExerciseId)
				return __result
			}
	}

	public companion object {
		public fun actionWExerciseResultsFragmentToWExerciseFragment(wExerciseId: Long): NavDirections
				= ActionWExerciseResultsFragmentToWExerciseFragment(wExerciseId)
	}
}
