/*
 * Converts the two required navigation arguments, an Int entity type and a Long entity id, between
 * a typed value and a Bundle or SavedStateHandle. Writers and readers share the key strings
 * "entityType" and "entityId", so a value written by toBundle or toSavedStateHandle reads back
 * through the matching from-method. A missing key, or a null value in the handle, throws
 * IllegalArgumentException instead of yielding a default.
 */
package com.torlaria.gymup.exercise.ui

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

import kotlin.jvm.JvmStatic

public data class SupersetInfoAeFragmentArgs(
    public val entityType: Int, public val entityId: Long
) : NavArgs {
    /**
     * Keys here must match those read in fromBundle, or fromBundle will report the argument as
     * missing.
     */
    public fun toBundle(): Bundle = Bundle().apply {
        this.putInt("entityType", this@SupersetInfoAeFragmentArgs.entityType)
        this.putLong("entityId", this@SupersetInfoAeFragmentArgs.entityId)
    }

    /**
     * The values are stored boxed under the same keys, which fromSavedStateHandle reads back as
     * Int and Long.
     */
    public fun toSavedStateHandle(): SavedStateHandle = SavedStateHandle().apply {
        this["entityType"] = this@SupersetInfoAeFragmentArgs.entityType
        this["entityId"] = this@SupersetInfoAeFragmentArgs.entityId
    }

    public companion object {
        @JvmStatic
        public fun fromBundle(bundle: Bundle): SupersetInfoAeFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any value is read from
            // it.
            bundle.classLoader = SupersetInfoAeFragmentArgs::class.java.classLoader
            val entityType: Int
            // getInt returns 0 for an absent key, so this containsKey check is what turns a
            // missing argument into an error instead of a silent zero.
            if (bundle.containsKey("entityType")) {
                entityType = bundle.getInt("entityType")
            } else {
                throw IllegalArgumentException("Required argument \"entityType\" is missing and does not have an android:defaultValue")
            }

            val entityId: Long
            if (bundle.containsKey("entityId")) {
                entityId = bundle.getLong("entityId")
            } else {
                throw IllegalArgumentException("Required argument \"entityId\" is missing and does not have an android:defaultValue")
            }

            return SupersetInfoAeFragmentArgs(entityType, entityId)
        }

        @JvmStatic
        public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SupersetInfoAeFragmentArgs {
            val entityType: Int
            if (savedStateHandle.contains("entityType")) {
                // A handle can map a present key to null, so the key being present is not enough
                // and a null value throws its own error.
                entityType = savedStateHandle.get<Int>("entityType")
                    ?: throw IllegalArgumentException("Argument \"entityType\" of type integer does not support null values")
            } else {
                throw IllegalArgumentException("Required argument \"entityType\" is missing and does not have an android:defaultValue")
            }

            val entityId: Long
            if (savedStateHandle.contains("entityId")) {
                // A stored value of another type fails this read rather than being converted.
                entityId = savedStateHandle.get<Long>("entityId")
                    ?: throw IllegalArgumentException("Argument \"entityId\" of type long does not support null values")
            } else {
                throw IllegalArgumentException("Required argument \"entityId\" is missing and does not have an android:defaultValue")
            }

            return SupersetInfoAeFragmentArgs(entityType, entityId)
        }
    }
}
