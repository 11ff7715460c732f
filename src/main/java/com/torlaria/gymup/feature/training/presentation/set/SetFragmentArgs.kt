/*
 * Carries the five navigation arguments of the set screen (three Long ids and two Int unit codes)
 * and converts them to and from a Bundle or a SavedStateHandle. Both pairs of converters use the
 * same string keys, so a value written by toBundle or toSavedStateHandle is read back by the
 * matching from method under the identical name. The readers check the keys in declared order and
 * throw IllegalArgumentException at the first absent or null one, so a partly filled container
 * never yields an instance with made-up values.
 */
package com.torlaria.gymup.feature.training.presentation.set

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class SetFragmentArgs(
    val setId: Long,
    val patternSetId: Long,
    val wExerciseId: Long,
    val weightUnit: Int,
    val distanceUnit: Int,
) : NavArgs {
    /**
     * Writes each property under its own name with the primitive putLong or putInt that matches
     * its type; fromBundle reads with the same getter type, so changing a property's type means
     * changing both sides.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("setId", this.setId)
        result.putLong("patternSetId", this.patternSetId)
        result.putLong("wExerciseId", this.wExerciseId)
        result.putInt("weightUnit", this.weightUnit)
        result.putInt("distanceUnit", this.distanceUnit)
        return result
    }

    /**
     * Stores the values boxed under the same keys as toBundle; fromSavedStateHandle later checks
     * these entries for presence and for null.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["setId"] = this.setId
        result["patternSetId"] = this.patternSetId
        result["wExerciseId"] = this.wExerciseId
        result["weightUnit"] = this.weightUnit
        result["distanceUnit"] = this.distanceUnit
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SetFragmentArgs {
            bundle.setClassLoader(SetFragmentArgs::class.java.classLoader)
            val __setId : Long
            // The containsKey test is required because getLong returns 0 for an absent key;
            // without it, a bundle lacking setId would produce setId = 0 instead of an error.
            if (bundle.containsKey("setId")) {
                __setId = bundle.getLong("setId")
            } else {
                throw IllegalArgumentException("Required argument \"setId\" is missing and does not have an android:defaultValue")
            }
            val __patternSetId : Long
            if (bundle.containsKey("patternSetId")) {
                __patternSetId = bundle.getLong("patternSetId")
            } else {
                throw IllegalArgumentException("Required argument \"patternSetId\" is missing and does not have an android:defaultValue")
            }
            val __wExerciseId : Long
            if (bundle.containsKey("wExerciseId")) {
                __wExerciseId = bundle.getLong("wExerciseId")
            } else {
                throw IllegalArgumentException("Required argument \"wExerciseId\" is missing and does not have an android:defaultValue")
            }
            val __weightUnit : Int
            // The unit codes follow the same rule: getInt also yields 0 when the key is missing,
            // so presence is checked first.
            if (bundle.containsKey("weightUnit")) {
                __weightUnit = bundle.getInt("weightUnit")
            } else {
                throw IllegalArgumentException("Required argument \"weightUnit\" is missing and does not have an android:defaultValue")
            }
            val __distanceUnit : Int
            if (bundle.containsKey("distanceUnit")) {
                __distanceUnit = bundle.getInt("distanceUnit")
            } else {
                throw IllegalArgumentException("Required argument \"distanceUnit\" is missing and does not have an android:defaultValue")
            }
            // Reached only when all five keys were found, so every field comes from the bundle.
            return SetFragmentArgs(__setId, __patternSetId, __wExerciseId, __weightUnit,
                    __distanceUnit)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SetFragmentArgs {
            // Unlike a Bundle, a SavedStateHandle can hold a key mapped to null, so each argument
            // is checked twice: a missing key and a present-but-null value raise different
            // messages.
            val __setId : Long?
            if (savedStateHandle.contains("setId")) {
                __setId = savedStateHandle["setId"]
                // The null check also smart-casts __setId from Long? to Long, which the
                // constructor call at the end needs.
                if (__setId == null) {
                    throw IllegalArgumentException("Argument \"setId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"setId\" is missing and does not have an android:defaultValue")
            }
            val __patternSetId : Long?
            if (savedStateHandle.contains("patternSetId")) {
                __patternSetId = savedStateHandle["patternSetId"]
                if (__patternSetId == null) {
                    throw IllegalArgumentException("Argument \"patternSetId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"patternSetId\" is missing and does not have an android:defaultValue")
            }
            val __wExerciseId : Long?
            if (savedStateHandle.contains("wExerciseId")) {
                __wExerciseId = savedStateHandle["wExerciseId"]
                if (__wExerciseId == null) {
                    throw IllegalArgumentException("Argument \"wExerciseId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"wExerciseId\" is missing and does not have an android:defaultValue")
            }
            val __weightUnit : Int?
            if (savedStateHandle.contains("weightUnit")) {
                __weightUnit = savedStateHandle["weightUnit"]
                if (__weightUnit == null) {
                    throw IllegalArgumentException("Argument \"weightUnit\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"weightUnit\" is missing and does not have an android:defaultValue")
            }
            val __distanceUnit : Int?
            if (savedStateHandle.contains("distanceUnit")) {
                __distanceUnit = savedStateHandle["distanceUnit"]
                if (__distanceUnit == null) {
                    throw IllegalArgumentException("Argument \"distanceUnit\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"distanceUnit\" is missing and does not have an android:defaultValue")
            }
            // Every local here has passed both checks and is smart-cast to its non-null type.
            return SetFragmentArgs(__setId, __patternSetId, __wExerciseId, __weightUnit,
                    __distanceUnit)
        }
    }
}
