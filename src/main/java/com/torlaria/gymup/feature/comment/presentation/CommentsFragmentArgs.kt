/*
 * Holds the three navigation arguments of the comments screen and converts them to and from a
 * Bundle or a SavedStateHandle under the keys originalComment, type and thExerciseId. toBundle
 * pairs with fromBundle and toSavedStateHandle with fromSavedStateHandle, so a key written by one
 * must be read under the same name and type by the other. When reading, every key is required: a
 * missing key throws IllegalArgumentException, and only originalComment may hold null.
 */
package com.torlaria.gymup.feature.comment.presentation

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class CommentsFragmentArgs(
  val originalComment: String?,
  val type: Int,
  val thExerciseId: Long
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // putString accepts null, so a null originalComment is still stored as a present key, and
    // fromBundle reads it back as null instead of throwing.
    result.putString("originalComment", this.originalComment)
    result.putInt("type", this.type)
    result.putLong("thExerciseId", this.thExerciseId)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("originalComment", this.originalComment)
    result.set("type", this.type)
    result.set("thExerciseId", this.thExerciseId)
    return result
  }

  companion object {
    @JvmStatic
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun fromBundle(bundle: Bundle): CommentsFragmentArgs {
      // The class loader is set before any read so the bundle unpacks with this class's loader.
      bundle.classLoader = CommentsFragmentArgs::class.java.classLoader
      val __originalComment : String?
      if (bundle.containsKey("originalComment")) {
        __originalComment = bundle.getString("originalComment")
      } else {
        throw IllegalArgumentException("Required argument \"originalComment\" is missing and does not have an android:defaultValue")
      }
      val __type : Int
      if (bundle.containsKey("type")) {
        // getInt never yields null, and a key present with a non-Int value reads as 0 rather than
        // throwing.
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
      return CommentsFragmentArgs(__originalComment, __type, __thExerciseId)
    }

    @JvmStatic
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CommentsFragmentArgs {
      val __originalComment : String?
      if (savedStateHandle.contains("originalComment")) {
        // A null stored under originalComment passes through as null, since the field is nullable.
        __originalComment = savedStateHandle["originalComment"]
      } else {
        throw IllegalArgumentException("Required argument \"originalComment\" is missing and does not have an android:defaultValue")
      }
      val __type : Int?
      if (savedStateHandle.contains("type")) {
        // Unlike a Bundle, the handle can hold null under a present key, so type and thExerciseId
        // get an explicit null check; a type stored as null throws here instead of becoming 0.
        __type = savedStateHandle["type"]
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
      // After the checks above, __type and __thExerciseId are smart-cast to non-null Int and Long.
      return CommentsFragmentArgs(__originalComment, __type, __thExerciseId)
    }
  }
}
