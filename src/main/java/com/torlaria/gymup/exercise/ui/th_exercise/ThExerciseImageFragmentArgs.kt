/*
 * Holds the four arguments of the exercise image screen and converts them to and from a Bundle or
 * a SavedStateHandle under the same keys the directions write. Both readers treat every key as
 * required and throw IllegalArgumentException for a missing one. They check in the order
 * thExerciseId, guids, type, num, so the first absent key is the one named in the message. guids
 * is the only nullable field. In the SavedStateHandle path a key that is present with a null value
 * throws for the other three but passes through for guids. Writers and readers use matching keys,
 * so fromBundle(toBundle()) rebuilds the same field values.
 */
package com.torlaria.gymup.exercise.ui.th_exercise

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

/**
 * Data class equality compares the guids array by reference, so two instances whose separate
 * arrays hold the same strings are not equal.
 */
data class ThExerciseImageFragmentArgs(
    val thExerciseId: Long,
    val guids: Array<String>?,
    val type: Int,
    val num: Int
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("thExerciseId", this.thExerciseId)
        result.putStringArray("guids", this.guids)
        result.putInt("type", this.type)
        result.putInt("num", this.num)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        // Values are stored boxed in the handle, and fromSavedStateHandle reads them back as Long?
        // and Int? before the null checks.
        result.set("thExerciseId", this.thExerciseId)
        result.set("guids", this.guids)
        result.set("type", this.type)
        result.set("num", this.num)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ThExerciseImageFragmentArgs {
            // The class loader is set before the first read, so any unparcelling of the Bundle
            // uses this class's loader.
            bundle.classLoader = ThExerciseImageFragmentArgs::class.java.classLoader
            val __thExerciseId : Long
            if (bundle.containsKey("thExerciseId")) {
                // getLong returns 0 for an absent key, which is why containsKey is checked first:
                // a missing id throws instead of quietly becoming 0.
                __thExerciseId = bundle.getLong("thExerciseId")
            } else {
                throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
            }
            val __guids : Array<String>?
            if (bundle.containsKey("guids")) {
                // A key stored with a null value still passes containsKey, so guids can come back
                // null here without an error.
                __guids = bundle.getStringArray("guids")
            } else {
                throw IllegalArgumentException("Required argument \"guids\" is missing and does not have an android:defaultValue")
            }
            val __type : Int
            if (bundle.containsKey("type")) {
                // Same pattern as the id: an absent type throws rather than defaulting to 0.
                __type = bundle.getInt("type")
            } else {
                throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
            }
            val __num : Int
            if (bundle.containsKey("num")) {
                __num = bundle.getInt("num")
            } else {
                throw IllegalArgumentException("Required argument \"num\" is missing and does not have an android:defaultValue")
            }
            return ThExerciseImageFragmentArgs(__thExerciseId, __guids, __type, __num)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ThExerciseImageFragmentArgs {
            val __thExerciseId : Long?
            if (savedStateHandle.contains("thExerciseId")) {
                // The indexed get casts the stored value to Long?. A key present with a null value
                // is rejected next because the constructor needs a non-null Long.
                __thExerciseId = savedStateHandle["thExerciseId"]
                if (__thExerciseId == null) {
                    throw IllegalArgumentException("Argument \"thExerciseId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
            }
            val __guids : Array<String>?
            if (savedStateHandle.contains("guids")) {
                // Unlike the other three keys, a null value here is accepted because the guids
                // field is nullable.
                __guids = savedStateHandle["guids"]
            } else {
                throw IllegalArgumentException("Required argument \"guids\" is missing and does not have an android:defaultValue")
            }
            val __type : Int?
            if (savedStateHandle.contains("type")) {
                __type = savedStateHandle["type"]
                if (__type == null) {
                    throw IllegalArgumentException("Argument \"type\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
            }
            val __num : Int?
            if (savedStateHandle.contains("num")) {
                __num = savedStateHandle["num"]
                if (__num == null) {
                    throw IllegalArgumentException("Argument \"num\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"num\" is missing and does not have an android:defaultValue")
            }
            // After the null checks, smart casts let the nullable locals pass as the non-null Long
            // and Int the constructor expects.
            return ThExerciseImageFragmentArgs(__thExerciseId, __guids, __type, __num)
        }
    }
}
