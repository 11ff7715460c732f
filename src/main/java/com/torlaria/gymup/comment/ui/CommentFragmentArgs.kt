/*
 * Carries the comment screen's navigation arguments: a comment text that may be null, an integer
 * type, and an exercise id that defaults to -1. toBundle and toSavedStateHandle write the three
 * values under fixed keys, and fromBundle and fromSavedStateHandle read them back under the same
 * keys, so a round trip gives an equal instance. originalComment and type must be present or
 * reading throws IllegalArgumentException, while a missing thExerciseId falls back to -1.
 */
package com.torlaria.gymup.comment.ui

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

import kotlin.jvm.JvmStatic

/**
 * The -1 default here matches the value both readers use when the thExerciseId key is absent.
 */
data class CommentFragmentArgs(
    val originalComment: String?,
    val type: Int,
    val thExerciseId: Long = -1L
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // A null comment is still written, so the key exists and fromBundle later accepts it and
        // returns null.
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
            // The class loader is set before any value is read from the bundle.
            bundle.setClassLoader(CommentFragmentArgs::class.java.classLoader)
            val _originalComment : String?
            if (bundle.containsKey("originalComment")) {
                _originalComment = bundle.getString("originalComment")
            } else {
                throw IllegalArgumentException("Required argument \"originalComment\" is missing and does not have an android:defaultValue")
            }
            val _type : Int
            if (bundle.containsKey("type")) {
                _type = bundle.getInt("type")
            } else {
                throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
            }
            val _thExerciseId : Long
            if (bundle.containsKey("thExerciseId")) {
                _thExerciseId = bundle.getLong("thExerciseId")
            } else {
                _thExerciseId = -1L
            }
            return CommentFragmentArgs(_originalComment, _type, _thExerciseId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CommentFragmentArgs {
            val _originalComment : String?
            if (savedStateHandle.contains("originalComment")) {
                // Unlike type and thExerciseId, a null stored here is accepted, because
                // originalComment is nullable.
                _originalComment = savedStateHandle["originalComment"]
            } else {
                throw IllegalArgumentException("Required argument \"originalComment\" is missing and does not have an android:defaultValue")
            }
            // The handle returns an untyped nullable value, so type is read as Int? and then
            // rejected when null.
            val _type : Int?
            if (savedStateHandle.contains("type")) {
                _type = savedStateHandle["type"]
                if (_type == null) {
                    throw IllegalArgumentException("Argument \"type\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
            }
            val _thExerciseId : Long?
            if (savedStateHandle.contains("thExerciseId")) {
                _thExerciseId = savedStateHandle["thExerciseId"]
                if (_thExerciseId == null) {
                    throw IllegalArgumentException("Argument \"thExerciseId\" of type long does not support null values")
                }
            } else {
                // Absent key: 1 default, the same as in fromBundle and the constructor.
                _thExerciseId = -1L
            }
            return CommentFragmentArgs(_originalComment, _type, _thExerciseId)
        }
    }
}
