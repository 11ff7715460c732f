/*
 * Carries the single required Long argument thBParamId for the info screen, packing it into a
 * Bundle or a SavedStateHandle under the key "thBParamId" and reading it back from either. The
 * from* factories undo the to* methods and throw IllegalArgumentException when the key is absent,
 * so the value must be stored before it is read.
 */
package com.torlaria.gymup.feature.thbparam.presentation.thbparam.main

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ThBParamInfoFragmentArgs(
    val thBParamId: Long,
) : NavArgs {
    fun toBundle() = Bundle().apply {
        putLong("thBParamId", thBParamId)
    }
    fun toSavedStateHandle() = SavedStateHandle().apply {
        set("thBParamId", thBParamId)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ThBParamInfoFragmentArgs {
            bundle.classLoader = ThBParamInfoFragmentArgs::class.java.classLoader
            return ThBParamInfoFragmentArgs(
                thBParamId =
                if (bundle.containsKey("thBParamId")) {
                    bundle.getLong("thBParamId")
                } else {
                    throw IllegalArgumentException("Required argument \"thBParamId\" is missing and does not have an android:defaultValue")
                },
            )
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ThBParamInfoFragmentArgs {
            return ThBParamInfoFragmentArgs(
                thBParamId =
                if (savedStateHandle.contains("thBParamId")) {
                    // A key that is present but holds null is rejected as well, because this
                    // argument is a primitive Long and has no null form.
                    savedStateHandle.get<Long>("thBParamId") ?:
                            throw IllegalArgumentException("Argument \"thBParamId\" of type long does not support null values")
                } else {
                    throw IllegalArgumentException("Required argument \"thBParamId\" is missing and does not have an android:defaultValue")
                },
            )
        }
    }
}
