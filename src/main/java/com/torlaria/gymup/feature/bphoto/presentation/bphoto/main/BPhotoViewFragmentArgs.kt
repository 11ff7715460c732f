/*
 * Holds the two navigation arguments for the photo viewer: an array of photo ids and a start
 * position. It writes them to and reads them from a Bundle or a SavedStateHandle under the keys
 * "bPhotoIds" and "startPos". The to-methods always write both values. The from-methods throw
 * IllegalArgumentException when a key is absent or its value is null, so a bundle written by
 * toBundle reads back with the same contents.
 */
package com.torlaria.gymup.feature.bphoto.presentation.bphoto.main

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class BPhotoViewFragmentArgs(
  val bPhotoIds: LongArray,
  val startPos: Int
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLongArray("bPhotoIds", this.bPhotoIds)
    result.putInt("startPos", this.startPos)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("bPhotoIds", this.bPhotoIds)
    result.set("startPos", this.startPos)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): BPhotoViewFragmentArgs {
      // Sets the class loader the bundle uses when it unparcels the values read below.
      bundle.setClassLoader(BPhotoViewFragmentArgs::class.java.classLoader)
      val __bPhotoIds : LongArray?
      if (bundle.containsKey("bPhotoIds")) {
        __bPhotoIds = bundle.getLongArray("bPhotoIds")
        if (__bPhotoIds == null) {
          throw IllegalArgumentException("Argument \"bPhotoIds\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"bPhotoIds\" is missing and does not have an android:defaultValue")
      }
      val __startPos : Int
      if (bundle.containsKey("startPos")) {
        // A primitive getInt read cannot give null, so only the key's presence is checked here,
        // unlike the SavedStateHandle path.
        __startPos = bundle.getInt("startPos")
      } else {
        throw IllegalArgumentException("Required argument \"startPos\" is missing and does not have an android:defaultValue")
      }
      return BPhotoViewFragmentArgs(__bPhotoIds, __startPos)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        BPhotoViewFragmentArgs {
      val __bPhotoIds : LongArray?
      if (savedStateHandle.contains("bPhotoIds")) {
        __bPhotoIds = savedStateHandle["bPhotoIds"]
        if (__bPhotoIds == null) {
          throw IllegalArgumentException("Argument \"bPhotoIds\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"bPhotoIds\" is missing and does not have an android:defaultValue")
      }
      // The handle returns a boxed value, so the position is nullable here until the null check
      // rejects it.
      val __startPos : Int?
      if (savedStateHandle.contains("startPos")) {
        __startPos = savedStateHandle["startPos"]
        if (__startPos == null) {
          throw IllegalArgumentException("Argument \"startPos\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"startPos\" is missing and does not have an android:defaultValue")
      }
      return BPhotoViewFragmentArgs(__bPhotoIds, __startPos)
    }
  }

  /**
   * Hashes the array by content, not by reference, so two instances with the same ids and position
   * hash alike; for example, ids [1, 2] and startPos 3 give 31 * [1, 2].contentHashCode() + 3.
   */
  override fun hashCode(): Int {
    var result = bPhotoIds.contentHashCode()
    result = 31 * result + startPos
    return result
  }
}
