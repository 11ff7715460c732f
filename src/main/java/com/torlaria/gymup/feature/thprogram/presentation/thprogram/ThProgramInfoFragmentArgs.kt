/*
 * Carries two required navigation arguments and converts them to and from a Bundle or a
 * SavedStateHandle under the keys "thProgramId" and "hideAddButton". Both readers throw
 * IllegalArgumentException for a missing key instead of using a default, so every argument must be
 * supplied.
 */
package com.torlaria.gymup.feature.thprogram.presentation.thprogram

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ThProgramInfoFragmentArgs(
    val thProgramId: Long,
    val hideAddButton: Boolean
) : NavArgs {
    /**
     * The keys must match the ones fromBundle reads, so a round trip through toBundle and
     * fromBundle returns an equal instance.
     */
    fun toBundle(): Bundle {
        val __result = Bundle()
        __result.putLong("thProgramId", this.thProgramId)
        __result.putBoolean("hideAddButton", this.hideAddButton)
        return __result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val __result = SavedStateHandle()
        __result.set("thProgramId", this.thProgramId)
        __result.set("hideAddButton", this.hideAddButton)
        return __result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ThProgramInfoFragmentArgs {
            // The class loader is set before any read so that the bundle unparcels with this app's
            // classes.
            bundle.classLoader = ThProgramInfoFragmentArgs::class.java.classLoader
            val __thProgramId : Long
            // getLong returns 0 for an absent key, so presence is checked first to make a missing
            // key fail.
            if (bundle.containsKey("thProgramId")) {
                __thProgramId = bundle.getLong("thProgramId")
            } else {
                throw IllegalArgumentException("Required argument \"thProgramId\" is missing and does not have an android:defaultValue")
            }
            val __hideAddButton : Boolean
            if (bundle.containsKey("hideAddButton")) {
                __hideAddButton = bundle.getBoolean("hideAddButton")
            } else {
                throw IllegalArgumentException("Required argument \"hideAddButton\" is missing and does not have an android:defaultValue")
            }
            return ThProgramInfoFragmentArgs(__thProgramId, __hideAddButton)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ThProgramInfoFragmentArgs {
            // The values are nullable because SavedStateHandle's get returns T?. A key that is
            // present but holds null is rejected separately from a missing key, so each case gets
            // its own message.
            val __thProgramId : Long?
            if (savedStateHandle.contains("thProgramId")) {
                __thProgramId = savedStateHandle["thProgramId"]
                if (__thProgramId == null) {
                    throw IllegalArgumentException("Argument \"thProgramId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thProgramId\" is missing and does not have an android:defaultValue")
            }
            val __hideAddButton : Boolean?
            if (savedStateHandle.contains("hideAddButton")) {
                __hideAddButton = savedStateHandle["hideAddButton"]
                if (__hideAddButton == null) {
                    throw IllegalArgumentException("Argument \"hideAddButton\" of type boolean does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"hideAddButton\" is missing and does not have an android:defaultValue")
            }
            return ThProgramInfoFragmentArgs(__thProgramId, __hideAddButton)
        }
    }
}
