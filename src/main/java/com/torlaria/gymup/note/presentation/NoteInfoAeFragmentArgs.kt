/*
 * Carries the two required Long arguments of the note info screen and converts them to and from a
 * Bundle or a SavedStateHandle. Both writers store the values under "noteId" and "composeTime",
 * and the companion readers look up the same keys, so a value written by one side can be read back
 * by the other. Both readers reject input that lacks either key by throwing
 * IllegalArgumentException, and neither key has a default.
 */
package com.torlaria.gymup.note.presentation

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class NoteInfoAeFragmentArgs(
  val noteId: Long,
  val composeTime: Long
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("noteId", this.noteId)
    result.putLong("composeTime", this.composeTime)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("noteId", this.noteId)
    result.set("composeTime", this.composeTime)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): NoteInfoAeFragmentArgs {
      // The class loader is set on the bundle before any value is read from it.
      bundle.classLoader = NoteInfoAeFragmentArgs::class.java.classLoader
      val __noteId : Long
      // Presence is checked first because getLong alone returns 0 for an absent key, which would
      // hide a missing argument.
      if (bundle.containsKey("noteId")) {
        __noteId = bundle.getLong("noteId")
      } else {
        throw IllegalArgumentException("Required argument \"noteId\" is missing and does not have an android:defaultValue")
      }
      val __composeTime : Long
      if (bundle.containsKey("composeTime")) {
        __composeTime = bundle.getLong("composeTime")
      } else {
        throw IllegalArgumentException("Required argument \"composeTime\" is missing and does not have an android:defaultValue")
      }
      return NoteInfoAeFragmentArgs(__noteId, __composeTime)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): NoteInfoAeFragmentArgs {
      val __noteId : Long?
      if (savedStateHandle.contains("noteId")) {
        // The value is read as a nullable Long, so a key that is present but mapped to null is
        // rejected separately from a key that is missing.
        __noteId = savedStateHandle["noteId"]
        if (__noteId == null) {
          throw IllegalArgumentException("Argument \"noteId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"noteId\" is missing and does not have an android:defaultValue")
      }
      val __composeTime : Long?
      if (savedStateHandle.contains("composeTime")) {
        __composeTime = savedStateHandle["composeTime"]
        if (__composeTime == null) {
          throw IllegalArgumentException("Argument \"composeTime\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"composeTime\" is missing and does not have an android:defaultValue")
      }
      return NoteInfoAeFragmentArgs(__noteId, __composeTime)
    }
  }
}
