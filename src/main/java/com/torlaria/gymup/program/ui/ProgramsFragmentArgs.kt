/*
 * Carries the four navigation arguments of the programs screen and moves them to and from a Bundle
 * or a SavedStateHandle. Both writers store every field under its own property name, and both
 * readers look up the same keys, so a key renamed in one method must be renamed in all four. A key
 * missing on read falls back to the constructor default: false for both flags, -1 for addingTime
 * and null for importCode. The SavedStateHandle reader is stricter than the Bundle reader, because
 * it throws when a primitive key is present but holds null.
 */
package com.torlaria.gymup.program.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * These defaults match the fallbacks in both readers, so ProgramsFragmentArgs() equals the result
 * of reading an empty Bundle.
 */
data class ProgramsFragmentArgs(
    val selectionMode: Boolean = false,
    val addOnOpen: Boolean = false,
    val addingTime: Long = -1,
    val importCode: String? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("selectionMode", this.selectionMode)
        result.putBoolean("addOnOpen", this.addOnOpen)
        result.putLong("addingTime", this.addingTime)
        // A null importCode is still written, so the key exists afterwards and fromBundle reads it
        // back as null.
        result.putString("importCode", this.importCode)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("selectionMode", this.selectionMode)
        result.set("addOnOpen", this.addOnOpen)
        result.set("addingTime", this.addingTime)
        result.set("importCode", this.importCode)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ProgramsFragmentArgs {
            // The class loader is set before any value is read, so values are unparceled with this
            // class's loader.
            bundle.classLoader = ProgramsFragmentArgs::class.java.classLoader
            val __selectionMode : Boolean
            // containsKey tells an absent key apart from a stored false; a Bundle holding only
            // addingTime = 500, for example, yields (false, false, 500, null).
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
            val __addingTime : Long
            if (bundle.containsKey("addingTime")) {
                __addingTime = bundle.getLong("addingTime")
            } else {
                __addingTime = -1
            }
            val __importCode : String?
            if (bundle.containsKey("importCode")) {
                __importCode = bundle.getString("importCode")
            } else {
                __importCode = null
            }
            return ProgramsFragmentArgs(__selectionMode, __addOnOpen, __addingTime, __importCode)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ProgramsFragmentArgs {
            val __selectionMode : Boolean?
            if (savedStateHandle.contains("selectionMode")) {
                // The indexed get returns the stored value cast to Boolean?, so a key set to null
                // passes contains yet reads as null, which a Boolean field cannot take.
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
            val __addingTime : Long?
            if (savedStateHandle.contains("addingTime")) {
                __addingTime = savedStateHandle["addingTime"]
                if (__addingTime == null) {
                    throw IllegalArgumentException("Argument \"addingTime\" of type long does not support null values")
                }
            } else {
                __addingTime = -1
            }
            val __importCode : String?
            if (savedStateHandle.contains("importCode")) {
                // There is no null check here because importCode is nullable, so a stored null is
                // kept as null.
                __importCode = savedStateHandle["importCode"]
            } else {
                __importCode = null
            }
            return ProgramsFragmentArgs(__selectionMode, __addOnOpen, __addingTime, __importCode)
        }
    }
}
