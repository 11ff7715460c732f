/*
 * Carries the two required navigation arguments of the muscle-analysis screen: a `thExIds` id
 * array and a `showBackView` flag. `toBundle` and `toSavedStateHandle` write them under fixed
 * string keys. The matching companion factories read them back under the same keys, so renaming a
 * key on one side alone breaks the round trip. Both factories throw `IllegalArgumentException`
 * when a key is absent or holds null, since neither argument has a default.
 */
package com.torlaria.gymup.muscle_analyzer.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * `thExIds` is an array, so the generated `equals` and `hashCode` compare it by reference: two
 * instances holding equal ids are not equal.
 */
data class MuscleAnalyzeFragmentArgs(
  val thExIds: LongArray,
  val showBackView: Boolean
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLongArray("thExIds", this.thExIds)
    result.putBoolean("showBackView", this.showBackView)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("thExIds", this.thExIds)
    result.set("showBackView", this.showBackView)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): MuscleAnalyzeFragmentArgs {
      // The class loader is set before any value is read, so the bundle unparcels with this
      // class's loader.
      bundle.setClassLoader(MuscleAnalyzeFragmentArgs::class.java.classLoader)
      val __thExIds : LongArray?
      if (bundle.containsKey("thExIds")) {
        __thExIds = bundle.getLongArray("thExIds")
        if (__thExIds == null) {
          throw IllegalArgumentException("Argument \"thExIds\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"thExIds\" is missing and does not have an android:defaultValue")
      }
      val __showBackView : Boolean
      // `getBoolean` returns false for a missing key, so this check is what turns an absent flag
      // into an error instead of a silent false.
      if (bundle.containsKey("showBackView")) {
        __showBackView = bundle.getBoolean("showBackView")
      } else {
        throw IllegalArgumentException("Required argument \"showBackView\" is missing and does not have an android:defaultValue")
      }
      return MuscleAnalyzeFragmentArgs(__thExIds, __showBackView)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): MuscleAnalyzeFragmentArgs {
      val __thExIds : LongArray?
      if (savedStateHandle.contains("thExIds")) {
        __thExIds = savedStateHandle["thExIds"]
        if (__thExIds == null) {
          throw IllegalArgumentException("Argument \"thExIds\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"thExIds\" is missing and does not have an android:defaultValue")
      }
      // The handle returns an untyped value, so the flag is read as a nullable `Boolean` and a
      // stored null is rejected explicitly.
      val __showBackView : Boolean?
      if (savedStateHandle.contains("showBackView")) {
        __showBackView = savedStateHandle["showBackView"]
        if (__showBackView == null) {
          throw IllegalArgumentException("Argument \"showBackView\" of type boolean does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"showBackView\" is missing and does not have an android:defaultValue")
      }
      return MuscleAnalyzeFragmentArgs(__thExIds, __showBackView)
    }
  }
}
