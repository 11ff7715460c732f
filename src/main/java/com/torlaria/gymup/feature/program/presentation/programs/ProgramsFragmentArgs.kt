/*
 * Carries the four arguments of the programs screen and converts them to and from a Bundle or a
 * SavedStateHandle. The write methods store every field under its own string key, and the static
 * readers look up the same keys. The readers fall back to false or null when an optional key is
 * absent. They throw IllegalArgumentException when addingTime is missing, because it has no
 * default. The key strings must match exactly on both sides, or values silently fall back to
 * defaults.
 */
package com.torlaria.gymup.feature.program.presentation.programs

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

/**
 * addingTime is the only parameter without a default, so callers must always supply it.
 */
data class ProgramsFragmentArgs(
    val addingTime: Long,
    val selectionMode: Boolean = false,
    val addOnOpen: Boolean = false,
    val importCode: String? = null
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        val __selectionMode = this.selectionMode
        result.putBoolean("selectionMode", __selectionMode)
        val __addOnOpen = this.addOnOpen
        result.putBoolean("addOnOpen", __addOnOpen)
        val __addingTime = this.addingTime
        result.putLong("addingTime", __addingTime)
        // importCode is written even when null, so the key exists and fromBundle reads null back
        // through getString; the round trip keeps the value.
        result.putString("importCode", this.importCode)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        val __selectionMode = this.selectionMode
        result.set("selectionMode", __selectionMode)
        val __addOnOpen = this.addOnOpen
        result.set("addOnOpen", __addOnOpen)
        val __addingTime = this.addingTime
        result.set("addingTime", __addingTime)
        result.set("importCode", this.importCode)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ProgramsFragmentArgs {
            // The bundle's class loader is set to the one that loaded this class before any value
            // is read from it.
            bundle.classLoader = ProgramsFragmentArgs::class.java.classLoader
            val __selectionMode : Boolean
            if (bundle.containsKey("selectionMode")) {
                __selectionMode = bundle.getBoolean("selectionMode")
            } else {
                __selectionMode = false
            }
            val __addOnOpen : Boolean
            if (bundle.containsKey("addOnOpen")) {
                __addOnOpen = bundle.getBoolean("addOnOpen")
            } else {
                __addOnOpen = false
            }
            // The key is checked first because getLong returns 0 for a missing key, so an absent
            // value could not be told apart from a real 0.
            if (!bundle.containsKey("addingTime")) {
                throw IllegalArgumentException("Required argument \"addingTime\" is missing and does not have an android:defaultValue")
            }
            val __addingTime : Long
            __addingTime = bundle.getLong("addingTime")
            val __importCode : String?
            if (bundle.containsKey("importCode")) {
                __importCode = bundle.getString("importCode")
            } else {
                __importCode = null
            }
            return ProgramsFragmentArgs(__addingTime, __selectionMode, __addOnOpen,
                    __importCode)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ProgramsFragmentArgs {
            // Values read from the handle are nullable. A boolean key that is present but holds
            // null is rejected, while an absent key gives false. For example, "selectionMode"
            // mapped to null throws, and no "selectionMode" key yields false.
            val __selectionMode : Boolean?
            if (savedStateHandle.contains("selectionMode")) {
                __selectionMode = savedStateHandle["selectionMode"]
                if (__selectionMode == null) {
                    throw IllegalArgumentException("Argument \"selectionMode\" of type boolean does not support null values")
                }
            } else {
                __selectionMode = false
            }
            val __addOnOpen : Boolean?
            if (savedStateHandle.contains("addOnOpen")) {
                __addOnOpen = savedStateHandle["addOnOpen"]
                if (__addOnOpen == null) {
                    throw IllegalArgumentException("Argument \"addOnOpen\" of type boolean does not support null values")
                }
            } else {
                __addOnOpen = false
            }
            if (!savedStateHandle.contains("addingTime")) {
                throw IllegalArgumentException("Required argument \"addingTime\" is missing and does not have an android:defaultValue")
            }
            val __addingTime : Long?
            __addingTime = savedStateHandle["addingTime"]
            // This covers a present "addingTime" key whose stored value is null, which the
            // contains check above lets through.
            if (__addingTime == null) {
                throw IllegalArgumentException("Argument \"addingTime\" of type long does not support null values")
            }
            val __importCode : String?
            if (savedStateHandle.contains("importCode")) {
                // Unlike the booleans, importCode accepts a stored null as well as a missing key,
                // and both give null.
                __importCode = savedStateHandle["importCode"]
            } else {
                __importCode = null
            }
            return ProgramsFragmentArgs(__addingTime, __selectionMode, __addOnOpen,
                    __importCode)
        }
    }
}
