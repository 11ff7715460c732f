/*
 * Carries the four long arguments of the workout edit screen, and turns them to and from a Bundle
 * or a SavedStateHandle under the same four keys. Any key that is absent on the way in becomes -1,
 * which is also each constructor default. So a round trip of an object through toBundle and
 * fromBundle gives back an equal object. The SavedStateHandle path also rejects a key that is
 * present but holds null.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Being a data class, two instances with the same four values are equal. The -1 defaults match
 * what fromBundle and fromSavedStateHandle put in for absent keys.
 */
data class WorkoutInfoAeFragmentArgs(val workoutId: Long = -1, val workoutIdCloned: Long = -1, val dayId: Long = -1, val startDate: Long = -1) : NavArgs {

    /**
     * Always writes all four keys, so reading the result back never falls through to a default.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("workoutId", this.workoutId)
        result.putLong("workoutIdCloned", this.workoutIdCloned)
        result.putLong("dayId", this.dayId)
        result.putLong("startDate", this.startDate)
        return result
    }

    /**
     * Uses the same key strings as toBundle. A key renamed in only one of these methods would read
     * back as -1 on the other path.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("workoutId", this.workoutId)
        result.set("workoutIdCloned", this.workoutIdCloned)
        result.set("dayId", this.dayId)
        result.set("startDate", this.startDate)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WorkoutInfoAeFragmentArgs {
            // Sets the class loader before the first read from the bundle.
            bundle.setClassLoader(WorkoutInfoAeFragmentArgs::class.java.getClassLoader())

            val workoutIdVar: Long
            val workoutIdClonedVar: Long
            val dayIdVar: Long
            val startDateVar: Long
            // getLong would give 0 for a missing key, so containsKey is checked first to give -1
            // instead.
            workoutIdVar = if (bundle.containsKey("workoutId")) {
                bundle.getLong("workoutId")
            } else {
                -1
            }
            workoutIdClonedVar = if (bundle.containsKey("workoutIdCloned")) {
                bundle.getLong("workoutIdCloned")
            } else {
                -1
            }
            dayIdVar = if (bundle.containsKey("dayId")) {
                bundle.getLong("dayId")
            } else {
                -1
            }
            startDateVar = if (bundle.containsKey("startDate")) {
                bundle.getLong("startDate")
            } else {
                -1
            }
            return WorkoutInfoAeFragmentArgs(workoutIdVar, workoutIdClonedVar, dayIdVar, startDateVar)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WorkoutInfoAeFragmentArgs {
            val workoutIdVar: Long?
            val workoutIdClonedVar: Long?
            val dayIdVar: Long?
            val startDateVar: Long?
            workoutIdVar = if (savedStateHandle.contains("workoutId")) {
                savedStateHandle.get<Long?>("workoutId")
            } else {
                -1
            }
            // Only a present-but-null value reaches this throw. An absent key has already become
            // -1.
            if (workoutIdVar == null) {
                throw IllegalArgumentException("Argument \"workoutId\" of type long does not support null values")
            }
            workoutIdClonedVar = if (savedStateHandle.contains("workoutIdCloned")) {
                savedStateHandle.get<Long?>("workoutIdCloned")
            } else {
                -1
            }
            if (workoutIdClonedVar == null) {
                throw IllegalArgumentException("Argument \"workoutIdCloned\" of type long does not support null values")
            }
            dayIdVar = if (savedStateHandle.contains("dayId")) {
                savedStateHandle.get<Long?>("dayId")
            } else {
                -1
            }
            if (dayIdVar == null) {
                throw IllegalArgumentException("Argument \"dayId\" of type long does not support null values")
            }
            startDateVar = if (savedStateHandle.contains("startDate")) {
                savedStateHandle.get<Long?>("startDate")
            } else {
                -1
            }
            if (startDateVar == null) {
                throw IllegalArgumentException("Argument \"startDate\" of type long does not support null values")
            }
            return WorkoutInfoAeFragmentArgs(workoutIdVar, workoutIdClonedVar, dayIdVar, startDateVar)
        }
    }
}
