/*
 * Carries the two required long ids for the equipment-config info screen and converts them to and
 * from a Bundle and a SavedStateHandle under the keys "equipCfgId" and "wExerciseId". Both readers
 * throw IllegalArgumentException when either key is absent, so every caller must supply both ids.
 * The writers and readers must keep the same key strings, or round trips fail.
 */
package com.torlaria.gymup.feature.equipcfg.presenation.equipcfg.main

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * NavArgs is a marker interface; the data class supplies equals, hashCode and copy over both ids.
 */
data class EquipCfgInfoAeFragmentArgs(
  val equipCfgId: Long,
  val wExerciseId: Long
) : NavArgs {
  @Suppress("CyclomaticComplexMethod", "ComplexMethod", "LongMethod")
  public fun toBundle(): Bundle {
    val result = Bundle()
    // Each id is stored as a primitive long; fromBundle reads it back with getLong under the same
    // key.
    result.putLong("equipCfgId", this.equipCfgId)
    result.putLong("wExerciseId", this.wExerciseId)
    return result
  }

  @Suppress("CyclomaticComplexMethod", "ComplexMethod", "LongMethod")
  public fun toSavedStateHandle(): SavedStateHandle {
    // The handle holds boxed values, e.g. equipCfgId 5 and wExerciseId 9 become entries 5L and 9L,
    // which fromSavedStateHandle reads back and checks for null.
    val result = SavedStateHandle()
    result["equipCfgId"] = this.equipCfgId
    result["wExerciseId"] = this.wExerciseId
    return result
  }

  public companion object {
    /**
     * JvmStatic exposes the factory as a static method for Java callers.
     */
    @JvmStatic
    @Suppress("CyclomaticComplexMethod", "ComplexMethod", "LongMethod", "ThrowsCount")
    public fun fromBundle(bundle: Bundle): EquipCfgInfoAeFragmentArgs {
      // The class loader is set before any read so that unparcelling uses this class's loader.
      bundle.classLoader = EquipCfgInfoAeFragmentArgs::class.java.classLoader
      val __equipCfgId : Long
      // The key check comes first because getLong returns 0 for an absent key, which would
      // otherwise pass as an id.
      if (bundle.containsKey("equipCfgId")) {
        __equipCfgId = bundle.getLong("equipCfgId")
      } else {
        throw IllegalArgumentException("Required argument \"equipCfgId\" is missing and does not have an android:defaultValue")
      }
      val __wExerciseId : Long
      if (bundle.containsKey("wExerciseId")) {
        __wExerciseId = bundle.getLong("wExerciseId")
      } else {
        throw IllegalArgumentException("Required argument \"wExerciseId\" is missing and does not have an android:defaultValue")
      }
      return EquipCfgInfoAeFragmentArgs(__equipCfgId, __wExerciseId)
    }

    @JvmStatic
    @Suppress("CyclomaticComplexMethod", "ComplexMethod", "LongMethod", "ThrowsCount")
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): EquipCfgInfoAeFragmentArgs {
      // Declared nullable because the handle can hold a null entry; the check below narrows it to
      // Long for the constructor.
      val __equipCfgId : Long?
      if (savedStateHandle.contains("equipCfgId")) {
        __equipCfgId = savedStateHandle["equipCfgId"]
        // A key that is present with a null value gets its own error message, separate from the
        // missing-key case below.
        if (__equipCfgId == null) {
          throw IllegalArgumentException("Argument \"equipCfgId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"equipCfgId\" is missing and does not have an android:defaultValue")
      }
      val __wExerciseId : Long?
      if (savedStateHandle.contains("wExerciseId")) {
        __wExerciseId = savedStateHandle["wExerciseId"]
        if (__wExerciseId == null) {
          throw IllegalArgumentException("Argument \"wExerciseId\" of type long does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"wExerciseId\" is missing and does not have an android:defaultValue")
      }
      return EquipCfgInfoAeFragmentArgs(__equipCfgId, __wExerciseId)
    }
  }
}
