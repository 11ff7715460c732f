/*
 * Carries the comment screen's three navigation arguments and converts them to and from a Bundle
 * or a SavedStateHandle. Both containers use the keys "originalComment", "type" and
 * "thExerciseId", so an instance survives a round trip through either one. Each from* factory
 * requires every key to be present and throws IllegalArgumentException otherwise. Only
 * originalComment may hold null.
 */
package com.torlaria.gymup.comment.presentation

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class CommentFragmentArgs(
    val originalComment: String?,
    val type: Int,
    val thExerciseId: Long
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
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
        fun fromBundle(bundle: Bundle): CommentFragmentArgs {
            // Sets the class loader the bundle uses to unparcel its contents before any key is
            // read.
            bundle.setClassLoader(CommentFragmentArgs::class.java.classLoader)
            val __originalComment : String?
            if (bundle.containsKey("originalComment")) {
                __originalComment = bundle.getString("originalComment")
            } else {
                throw IllegalArgumentException("Required argument \"originalComment\" is missing and does not have an android:defaultValue")
            }
            val __type : Int
            if (bundle.containsKey("type")) {
                // Because the key was checked first, getInt's fallback of 0 only appears when the
                // stored value is not an Int.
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
            return CommentFragmentArgs(__originalComment, __type, __thExerciseId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                CommentFragmentArgs {
            val __originalComment : String?
            if (savedStateHandle.contains("originalComment")) {
                __originalComment = savedStateHandle["originalComment"]
            } else {
                throw IllegalArgumentException("Required argument \"originalComment\" is missing and does not have an android:defaultValue")
            }
            val __type : Int?
            if (savedStateHandle.contains("type")) {
                __type = savedStateHandle["type"]
                // Unlike the Bundle path, a handle can hold null under a present key, so null is
                // rejected explicitly for the Int and Long arguments.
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
            // After the null checks above, both nullable locals are smart-cast to Int and Long
            // here.
            return CommentFragmentArgs(__originalComment, __type, __thExerciseId)
        }
    }
}
