/*
 * Holds the arguments for WExerciseResultsFragment and converts them to and from a Bundle or a
 * SavedStateHandle under the keys "thExerciseId" and "landmark". toBundle pairs with fromBundle,
 * and toSavedStateHandle with fromSavedStateHandle. Both readers throw IllegalArgumentException
 * when the id is absent, while an absent landmark becomes null.
 */
package com.torlaria.gymup.feature.training.presentation.wexercise.results

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
[WExerciseResultsFragment]
 */
data class WExerciseResultsFragmentArgs(
	val thExerciseId: Long,
	val landmark: String? = null
) : NavArgs {
	@Suppress("CanBeVal", "LocalVariableName", "RedundantSuppression")
	fun toBundle(): Bundle {
		@Suppress("DEPRECATION") val __result = Bundle()
		__result.putLong("thExerciseId", this.thExerciseId)
		__result.putString("landmark", this.landmark)
		return __result
	}

	@Suppress("CanBeVal", "LocalVariableName", "RedundantSuppression")
	fun toSavedStateHandle(): SavedStateHandle {
		val __result = SavedStateHandle()
		__result["thExerciseId"] = this.thExerciseId
		__result["landmark"] = this.landmark
		return __result
	}

	companion object {
		@JvmStatic
		@Suppress("DEPRECATION")
		fun fromBundle(bundle: Bundle): WExerciseResultsFragmentArgs {
			// Sets the class loader before any value is read, so the bundle unparcels with this
			// class's loader.
			bundle.setClassLoader(WExerciseResultsFragmentArgs::class.java.classLoader)
			val __thExerciseId : Long
			// The id has no default, so a missing key is rejected instead of being read as
			// getLong's 0.
			if (bundle.containsKey("thExerciseId")) {
				__thExerciseId = bundle.getLong("thExerciseId")
			} else {
				throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
			}
			val __landmark : String?
			__landmark = if (bundle.containsKey("landmark")) {
				bundle.getString("landmark")
			} else {
				null
			}
			return WExerciseResultsFragmentArgs(__thExerciseId, __landmark)
		}

		@JvmStatic
		@Suppress("CanBeVal", "LocalVariableName", "RedundantSuppression")
		fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WExerciseResultsFragmentArgs {
			val __thExerciseId : Long?
			if (savedStateHandle.contains("thExerciseId")) {
				__thExerciseId = savedStateHandle["thExerciseId"]
				// A key that is present but holds null is rejected too, because the Long field
				// cannot be null.
				if (__thExerciseId == null) {
					throw IllegalArgumentException("Argument \"thExerciseId\" of type long does not support null values")
				}
			} else {
				throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
			}
			val __landmark : String?
			__landmark = if (savedStateHandle.contains("landmark")) {
				savedStateHandle["landmark"]
			} else {
				null
			}
			return WExerciseResultsFragmentArgs(__thExerciseId, __landmark)
		}
	}
}
