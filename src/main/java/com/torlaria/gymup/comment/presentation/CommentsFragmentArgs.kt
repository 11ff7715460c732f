/*
 * Holds the three arguments of the comments screen: optional original comment text, a type code
 * and an exercise id. It converts them to and from a Bundle or SavedStateHandle under the fixed
 * keys "originalComment", "type" and "thExerciseId". The writers and readers share these key
 * strings, so renaming one means changing it in all four methods. Reading treats every key as
 * required and throws IllegalArgumentException when one is absent, even originalComment, whose
 * value may be null.
 */
package com.torlaria.gymup.comment.presentation

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class CommentsFragmentArgs(
    val originalComment: String?,
    val type: Int,
    val thExerciseId: Long
) : NavArgs {

    @Suppress("DEPRECATION")
    fun toBundle(): Bundle {
        val result = Bundle()
        // A null string is still stored under its key, so fromBundle finds the key present and
        // reads null back.
        result.putString("originalComment", this.originalComment)
        result.putInt("type", this.type)
        result.putLong("thExerciseId", this.thExerciseId)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("originalComment", this.originalComment)
        result.set("type", this.type)
        result.set("thExerciseId", this.thExerciseId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CommentsFragmentArgs {
            // Sets this class's loader on the bundle before any value is read from it.
            bundle.classLoader = CommentsFragmentArgs::class.java.classLoader
            val __originalComment : String?
            if (bundle.containsKey("originalComment")) {
                __originalComment = bundle.getString("originalComment")
            } else {
                throw IllegalArgumentException("Required argument \"originalComment\" is missing and does not have an android:defaultValue")
            }
            val __type : Int
            if (bundle.containsKey("type")) {
                // Reached only when the key exists, so the missing case throws instead of silently
                // yielding getInt's default of 0.
                __type = bundle.getInt("type")
            } else {
                throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
            }
            val __thExerciseId : Long
            if (bundle.containsKey("thExerciseId")) {
                __thExerciseId = bundle.getLong("thExerciseId")
            } else {
                throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
            }
            // Arguments follow the constructor's order: comment text, type, then exercise id.
            return CommentsFragmentArgs(__originalComment, __type, __thExerciseId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                CommentsFragmentArgs {
            val __originalComment : String?
            if (savedStateHandle.contains("originalComment")) {
                // A present key holding null is kept, because originalComment is nullable.
                __originalComment = savedStateHandle["originalComment"]
            } else {
                throw IllegalArgumentException("Required argument \"originalComment\" is missing and does not have an android:defaultValue")
            }
            val __type : Int?
            if (savedStateHandle.contains("type")) {
                __type = savedStateHandle["type"]
                // A handle can hold null under a present key, so for the non-null int and long the
                // value is checked separately from the key.
                if (__type == null) {
                    throw IllegalArgumentException("Argument \"type\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
            }
            val __thExerciseId : Long?
            if (savedStateHandle.contains("thExerciseId")) {
                __thExerciseId = savedStateHandle["thExerciseId"]
                if (__thExerciseId == null) {
                    throw IllegalArgumentException("Argument \"thExerciseId\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"thExerciseId\" is missing and does not have an android:defaultValue")
            }
            // The earlier null checks let the Int? and Long? values pass as the non-null
            // constructor parameters.
            return CommentsFragmentArgs(__originalComment, __type, __thExerciseId)
        }
    }
}
