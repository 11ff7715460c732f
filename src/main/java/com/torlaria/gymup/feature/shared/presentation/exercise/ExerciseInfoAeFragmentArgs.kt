/*
 * Carries two required navigation arguments, an entity type code and an entity id, and converts
 * them to and from a Bundle or a SavedStateHandle under the keys "entityType" and "entityId". The
 * two factories read back what toBundle and toSavedStateHandle write. Both throw
 * IllegalArgumentException when a key is absent, so missing arguments fail at parse time and are
 * never replaced by defaults.
 */
package com.torlaria.gymup.feature.shared.presentation.exercise

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ExerciseInfoAeFragmentArgs(
    val entityType: Int,
    val entityId: Long
) : NavArgs {
    /**
     * These keys must match the ones read in fromBundle; renaming one side alone makes fromBundle
     * throw for a missing argument.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("entityType", this.entityType)
        result.putLong("entityId", this.entityId)
        return result
    }

    /**
     * Stores the values as Int and Long, the same types fromSavedStateHandle reads back.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("entityType", this.entityType)
        result.set("entityId", this.entityId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ExerciseInfoAeFragmentArgs {
            // Sets the class loader so that any values the bundle unparcels are resolved with the
            // app's classes.
            bundle.classLoader = ExerciseInfoAeFragmentArgs::class.java.classLoader
            val __entityType : Int
            if (bundle.containsKey("entityType")) {
                // Only presence is checked: if the key holds a non-Int value, getInt returns its
                // default of 0 and does not throw.
                __entityType = bundle.getInt("entityType")
            } else {
                throw IllegalArgumentException("Required argument \"entityType\" is missing and does not have an android:defaultValue")
            }
            val __entityId : Long
            if (bundle.containsKey("entityId")) {
                __entityId = bundle.getLong("entityId")
            } else {
                throw IllegalArgumentException("Required argument \"entityId\" is missing and does not have an android:defaultValue")
            }
            return ExerciseInfoAeFragmentArgs(__entityType, __entityId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ExerciseInfoAeFragmentArgs {
            val __entityType : Int?
            if (savedStateHandle.contains("entityType")) {
                __entityType = savedStateHandle["entityType"]
                // A SavedStateHandle key can be present yet mapped to null, so presence alone does
                // not guarantee a usable value.
                if (__entityType == null) {
                    throw IllegalArgumentException("Argument \"entityType\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"entityType\" is missing and does not have an android:defaultValue")
            }
            val __entityId : Long?
            if (savedStateHandle.contains("entityId")) {
                __entityId = savedStateHandle["entityId"]
                if (__entityId == null) {
                    throw IllegalArgumentException("Argument \"entityId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"entityId\" is missing and does not have an android:defaultValue")
            }
            return ExerciseInfoAeFragmentArgs(__entityType, __entityId)
        }
    }
}
