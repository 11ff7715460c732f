/*
 * Moves the four Long arguments of the workout add/edit screen between a typed value and either a
 * navigation Bundle or a SavedStateHandle. toBundle and toSavedStateHandle write all four under
 * fixed string keys, and fromBundle and fromSavedStateHandle read the same keys back, so a key
 * string must stay identical across all four methods. Each reader checks workoutId,
 * workoutIdCloned, dayId and startDate in that order and throws IllegalArgumentException at the
 * first one that is absent. A round trip through either container gives back an instance equal to
 * the original.
 */
package com.torlaria.gymup.feature.training.presentation.workout.addedit

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class WorkoutInfoAeFragmentArgs(
  val workoutId: Long,
  val workoutIdCloned: Long,
  val dayId: Long,
  val startDate: Long
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // These keys must match the ones fromBundle checks, because renaming one on a single side
    // makes fromBundle throw for that argument.
    result.putLong("workoutId", this.workoutId)
    result.putLong("workoutIdCloned", this.workoutIdCloned)
    result.putLong("dayId", this.dayId)
    result.putLong("startDate", this.startDate)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    // The values go in boxed as Long, and fromSavedStateHandle reads them back as Long? so that a
    // key stored with null can be rejected.
    result.set("workoutId", this.workoutId)
    result.set("workoutIdCloned", this.workoutIdCloned)
    result.set("dayId", this.dayId)
    result.set("startDate", this.startDate)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): WorkoutInfoAeFragmentArgs {
      // This sets the loader that the bundle uses if it has to unparcel its contents during the
      // key checks below.
      bundle.setClassLoader(WorkoutInfoAeFragmentArgs::class.java.classLoader)
      val __workoutId : Long
      // containsKey is checked first because getLong returns 0 for a missing key, so a missing id
      // would look like a real 0. A missing key throws instead.
      if (bundle.containsKey("workoutId")) {
        __workoutId = bundle.getLong("workoutId")
      } else {
        throw IllegalArgumentException("Required argument \"workoutId\" is missing and does not have an android:defaultValue")
      }
      val __workoutIdCloned : Long
      if (bundle.containsKey("workoutIdCloned")) {
        __workoutIdCloned = bundle.getLong("workoutIdCloned")
      } else {
        throw IllegalArgumentException("Required argument \"workoutIdCloned\" is missing and does not have an android:defaultValue")
      }
      val __dayId : Long
      if (bundle.containsKey("dayId")) {
        __dayId = bundle.getLong("dayId")
      } else {
        throw IllegalArgumentException("Required argument \"dayId\" is missing and does not have an android:defaultValue")
      }
      val __startDate : Long
      if (bundle.containsKey("startDate")) {
        __startDate = bundle.getLong("startDate")
      } else {
        throw IllegalArgumentException("Required argument \"startDate\" is missing and does not have an android:defaultValue")
      }
      // This is reached only when all four keys were present, so the returned instance never holds
      // a defaulted 0.
      return WorkoutInfoAeFragmentArgs(__workoutId, __workoutIdCloned, __dayId, __startDate)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WorkoutInfoAeFragmentArgs {
      val __workoutId : Long?
      if (savedStateHandle.contains("workoutId")) {
        __workoutId = savedStateHandle["workoutId"]
        if (__workoutId == null) {
          throw IllegalArgumentException("Argument \"workoutId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"workoutId\" is missing and does not have an android:defaultValue")
      }
      val __workoutIdCloned : Long?
      if (savedStateHandle.contains("workoutIdCloned")) {
        __workoutIdCloned = savedStateHandle["workoutIdCloned"]
        if (__workoutIdCloned == null) {
          throw IllegalArgumentException("Argument \"workoutIdCloned\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"workoutIdCloned\" is missing and does not have an android:defaultValue")
      }
      val __dayId : Long?
      if (savedStateHandle.contains("dayId")) {
        __dayId = savedStateHandle["dayId"]
        if (__dayId == null) {
          throw IllegalArgumentException("Argument \"dayId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"dayId\" is missing and does not have an android:defaultValue")
      }
      val __startDate : Long?
      if (savedStateHandle.contains("startDate")) {
        __startDate = savedStateHandle["startDate"]
        if (__startDate == null) {
          throw IllegalArgumentException("Argument \"startDate\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"startDate\" is missing and does not have an android:defaultValue")
      }
      // The null checks above let each Long? be smart-cast to Long for the constructor.
      return WorkoutInfoAeFragmentArgs(__workoutId, __workoutIdCloned, __dayId, __startDate)
    }
  }
}
