/*
 * Holds the five required navigation arguments for the set screen and converts them to and from a
 * Bundle or a SavedStateHandle under the same string keys. Each writer has a matching reader, so
 * values written by toBundle come back unchanged through fromBundle, and likewise for the handle
 * pair. Both readers throw when any key is absent, and the handle reader also throws on a stored
 * null, so no argument has a default. The key strings in writers and readers must stay in step,
 * because renaming one side alone makes every read throw.
 */
package com.torlaria.gymup.training.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/** Standard set fragment arguments */
data class SetFragmentArgs(
    /** Set id */
    val setId: Long,
    /** Pattern set id */
    val patternSetId: Long,
    /** Workout exercise id */
    val wExerciseId: Long,
    /** Weight unit */
    val weightUnit: Int,
    /** Distance unit */
    val distanceUnit: Int
) : NavArgs {
    /**
     * Ids are written as longs and units as ints, and fromBundle reads them back with getLong and
     * getInt. If a field's type changes here but not there, containsKey still passes and the typed
     * getter silently returns its default of 0.
     */
    @Suppress("DEPRECATION")
    fun toBundle(): Bundle {
        val __result = Bundle()
        __result.putLong("setId", this.setId)
        __result.putLong("patternSetId", this.patternSetId)
        __result.putLong("wExerciseId", this.wExerciseId)
        __result.putInt("weightUnit", this.weightUnit)
        __result.putInt("distanceUnit", this.distanceUnit)
        return __result
    }

    /**
     * Builds a fresh handle holding the same five values under the same keys as toBundle, so
     * either form can be read back into equal args by its matching reader.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val __result = SavedStateHandle()
        __result.set("setId", this.setId)
        __result.set("patternSetId", this.patternSetId)
        __result.set("wExerciseId", this.wExerciseId)
        __result.set("weightUnit", this.weightUnit)
        __result.set("distanceUnit", this.distanceUnit)
        return __result
    }

    companion object {
        /**
         * Rebuilds args from a bundle by checking each key in declaration order and throwing
         * IllegalArgumentException at the first missing one; a bundle holding only setId, for
         * example, fails on patternSetId.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): SetFragmentArgs {
            // Points the bundle at this class's loader before any read can make the bundle
            // unparcel its contents.
            bundle.classLoader = SetFragmentArgs::class.java.classLoader
            val __setId: Long
            // The containsKey check is needed because getLong returns 0 for an absent key, which
            // could not be told apart from a real id of 0.
            if (bundle.containsKey("setId")) {
                __setId = bundle.getLong("setId")
            } else {
                throw IllegalArgumentException("Required argument \"setId\" is missing and does not have an android:defaultValue")
            }
            val __patternSetId: Long
            if (bundle.containsKey("patternSetId")) {
                __patternSetId = bundle.getLong("patternSetId")
            } else {
                throw IllegalArgumentException("Required argument \"patternSetId\" is missing and does not have an android:defaultValue")
            }
            val __wExerciseId: Long
            if (bundle.containsKey("wExerciseId")) {
                __wExerciseId = bundle.getLong("wExerciseId")
            } else {
                throw IllegalArgumentException("Required argument \"wExerciseId\" is missing and does not have an android:defaultValue")
            }
            val __weightUnit: Int
            if (bundle.containsKey("weightUnit")) {
                __weightUnit = bundle.getInt("weightUnit")
            } else {
                throw IllegalArgumentException("Required argument \"weightUnit\" is missing and does not have an android:defaultValue")
            }
            val __distanceUnit: Int
            if (bundle.containsKey("distanceUnit")) {
                __distanceUnit = bundle.getInt("distanceUnit")
            } else {
                throw IllegalArgumentException("Required argument \"distanceUnit\" is missing and does not have an android:defaultValue")
            }
            return SetFragmentArgs(
                __setId, __patternSetId, __wExerciseId, __weightUnit,
                __distanceUnit
            )
        }

        /**
         * Reads the same keys from a SavedStateHandle. Unlike the Bundle path, a handle can hold
         * an explicit null under a present key, so each value gets two checks, and a missing key
         * and a null value raise differently worded IllegalArgumentExceptions.
         */
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SetFragmentArgs {
            val __setId: Long?
            if (savedStateHandle.contains("setId")) {
                __setId = savedStateHandle["setId"]
                // Once this check passes, the value is smart-cast to a non-null Long for the
                // constructor call at the end.
                if (__setId == null) {
                    throw IllegalArgumentException("Argument \"setId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"setId\" is missing and does not have an android:defaultValue")
            }
            val __patternSetId: Long?
            if (savedStateHandle.contains("patternSetId")) {
                __patternSetId = savedStateHandle["patternSetId"]
                if (__patternSetId == null) {
                    throw IllegalArgumentException("Argument \"patternSetId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"patternSetId\" is missing and does not have an android:defaultValue")
            }
            val __wExerciseId: Long?
            if (savedStateHandle.contains("wExerciseId")) {
                __wExerciseId = savedStateHandle["wExerciseId"]
                if (__wExerciseId == null) {
                    throw IllegalArgumentException("Argument \"wExerciseId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"wExerciseId\" is missing and does not have an android:defaultValue")
            }
            val __weightUnit: Int?
            if (savedStateHandle.contains("weightUnit")) {
                __weightUnit = savedStateHandle["weightUnit"]
                if (__weightUnit == null) {
                    throw IllegalArgumentException("Argument \"weightUnit\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"weightUnit\" is missing and does not have an android:defaultValue")
            }
            val __distanceUnit: Int?
            if (savedStateHandle.contains("distanceUnit")) {
                __distanceUnit = savedStateHandle["distanceUnit"]
                if (__distanceUnit == null) {
                    throw IllegalArgumentException("Argument \"distanceUnit\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"distanceUnit\" is missing and does not have an android:defaultValue")
            }
            return SetFragmentArgs(
                __setId, __patternSetId, __wExerciseId, __weightUnit,
                __distanceUnit
            )
        }
    }
}
